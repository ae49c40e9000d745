package net.fenvaro.eq.bassbooster;

import android.widget.AbsSpinner;
import android.widget.SpinnerAdapter;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;

/**
 * Robolectric's own AbsSpinner shadow reports setSelection to the listener at once. Android
 * reports it at the spinner's next layout, by which time MainActivity's fragments have all their
 * views. This shadow adds nothing to AdapterView's, so Android's own code runs (robolectric.properties).
 */
@Implements(AbsSpinner.class)
public class AndroidAbsSpinner extends ShadowAdapterView<SpinnerAdapter> {
}
