/*
 * Robolectric tests that pin down the app's rules: preset save and rename checks, what the effect
 * service does when an audio effect can't be built, database seeding and row operations, layout
 * choice by screen size, the arc dial's value mapping, the binder calls after a Parcel round trip,
 * the visual widget and the music-state poller. Several tests drive the app through AppHost, which
 * launches the activity, clicks, touches and advances the clock. Others build services with
 * Robolectric's ServiceController or swap an audio effect for a shadow whose constructor throws.
 * Toasts and dialogs are read back through Robolectric's shadows.
 */
package net.fenvaro.eq.bassbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.music.tools.equalizer.bassbooster.R;

import java.util.Arrays;
import java.util.List;

import net.fenvaro.eq.bassbooster.entity.EqualizerEntity;
import net.fenvaro.eq.bassbooster.service.DaemonActiviteService;
import net.fenvaro.eq.bassbooster.service.EQService;
import net.fenvaro.eq.bassbooster.service.IEqualizerService;
import net.fenvaro.eq.bassbooster.util.DBHelper;
import net.fenvaro.eq.bassbooster.util.EqDBUtil;
import net.fenvaro.eq.bassbooster.util.SystemUtil;
import net.fenvaro.eq.bassbooster.view.ArcProgressView;
import net.fenvaro.eq.bassbooster.widget.SwitchWidgetVisual;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The rules, branches and error paths that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        AppHost.reset();
    }

    /**
     * Builds a name of n letters 'a' for the length checks; a negative n throws
     * NegativeArraySizeException.
     */
    private static String repeat(int n) {
        char[] c = new char[n];
        Arrays.fill(c, 'a');
        return new String(c);
    }

    /**
     * Types into the rename field of the dialog shown last. The save and edit flows keep one
     * dialog open across tries, so each refused entry is retyped into that same dialog.
     */
    private Dialog typeInLatestDialog(String name) {
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.rename_etv)).setText(name);
        return dlg;
    }

    /**
     * Saving the unchanged values of a preset is refused before any dialog opens; only after a
     * band moves does the name dialog appear. In that dialog an empty name and an 80-letter name
     * are both refused and the dialog stays open. A 79-letter name is stored, taking the table
     * from its 10 seeded rows to 11, so 79 is the longest name accepted.
     */
    @Test
    public void saveRefusesValuesOfAPresetAnEmptyNameAndEightyCharacters() {
        AppHost host = AppHost.launch();
        host.click(R.id.saveBtn);
        assertEquals("These values are already saved as Normal", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Touching the first band makes the values differ from every preset, which is what lets
        // the save dialog open.
        host.touchBar(R.id.firstBar, 9);
        host.click(R.id.saveBtn);
        Dialog dlg = typeInLatestDialog("");
        dlg.findViewById(R.id.save).performClick();
        assertEquals(app.getString(R.string.name_not_null), ShadowToast.getTextOfLatestToast());
        typeInLatestDialog(repeat(80));
        dlg.findViewById(R.id.save).performClick();
        assertEquals(app.getString(R.string.name_max_length), ShadowToast.getTextOfLatestToast());
        assertTrue(dlg.isShowing());
        assertEquals(10, new EqDBUtil(app).query().size());

        typeInLatestDialog(repeat(79));
        dlg.findViewById(R.id.save).performClick();
        assertEquals(11, new EqDBUtil(app).query().size());
    }

    /**
     * The long-click dialog rejects an empty name, an 80-letter name and a name already in the
     * list, and stays open each time. A valid rename changes row 3's name while the label of the
     * current preset still reads Normal.
     */
    @Test
    public void editRefusesEmptyLongAndUnchangedNamesAndTheLastDeleteAndRenamesOnlyItsLabel() {
        AppHost host = AppHost.launch();
        host.presetRow(3).performLongClick();
        Dialog dlg = typeInLatestDialog("");
        dlg.findViewById(R.id.update).performClick();
        assertEquals(app.getString(R.string.name_not_null), ShadowToast.getTextOfLatestToast());
        typeInLatestDialog(repeat(80));
        dlg.findViewById(R.id.update).performClick();
        assertEquals(app.getString(R.string.name_max_length), ShadowToast.getTextOfLatestToast());
        typeInLatestDialog("Flat");
        dlg.findViewById(R.id.update).performClick();
        assertEquals(app.getString(R.string.name_duplicate), ShadowToast.getTextOfLatestToast());
        assertTrue(dlg.isShowing());

        typeInLatestDialog("Level");
        dlg.findViewById(R.id.update).performClick();
        assertFalse(dlg.isShowing());
        assertEquals("Level", SystemUtil.equalizerLists.get(3).getName());
        assertEquals("Normal", host.text(R.id.eqList));

        // Cancel only closes the dialog; the latest dialog is that same one, now hidden.
        host.presetRow(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Deletes the first row until one remains; that last delete is refused with the least_one
        // toast and the database still holds one row.
        while (SystemUtil.equalizerLists.size() > 1) {
            host.presetRow(0).performLongClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        }
        host.presetRow(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        assertEquals(app.getString(R.string.least_one), ShadowToast.getTextOfLatestToast());
        assertEquals(1, new EqDBUtil(app).query().size());
    }

    /**
     * Decibels are scaled by 100 into millibels: 12 becomes 1200. 20 dB would be 2000 but 1500 is
     * read back, and -20 reads back as -1500, so levels are held to the band's range.
     */
    @Test
    public void setBandLevelTurnsDecibelsIntoMillibelsWithinTheBandRange() {
        EQService service = Robolectric.buildService(EQService.class).create().get();
        Equalizer eq = ReflectionHelpers.getField(service, "mEqualizer");
        service.setBandLevel((short) 0, (short) 12);
        assertEquals(1200, eq.getBandLevel((short) 0));
        service.setBandLevel((short) 1, (short) 20);
        assertEquals(1500, eq.getBandLevel((short) 1));
        service.setBandLevel((short) 2, (short) -20);
        assertEquals(-1500, eq.getBandLevel((short) 2));
    }

    @Implements(BassBoost.class)
    public static class NoBassBoost {
        @Implementation
        protected void __constructor__(int priority, int audioSession) {
            throw new UnsupportedOperationException();
        }
    }

    @Implements(Virtualizer.class)
    public static class NoVirtualizer {
        @Implementation
        protected void __constructor__(int priority, int audioSession) {
            throw new UnsupportedOperationException();
        }
    }

    @Implements(Equalizer.class)
    public static class NoEqualizer {
        @Implementation
        protected void __constructor__(int priority, int audioSession) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * If only the bass effect fails, a bass_error toast appears and the bass effect reads as off.
     * The equalizer and the master switch stay on.
     */
    @Test
    @Config(shadows = NoBassBoost.class)
    public void anEffectThatCantBeCreatedIsReportedAndLeftOff() throws RemoteException {
        EQService service = Robolectric.buildService(EQService.class).create().get();
        IEqualizerService binder = IEqualizerService.Stub.asInterface(service.onBind(null));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.bass_error)));
        assertFalse(binder.getBassEnable());
        assertTrue(binder.getEqEnable());
        assertTrue(binder.getEnable());
    }

    /**
     * The master switch reads off only when all three effects fail; a single failure leaves it on,
     * as the test above shows.
     */
    @Test
    @Config(shadows = {NoBassBoost.class, NoVirtualizer.class, NoEqualizer.class})
    public void theMasterSwitchIsForcedOffOnlyWhenNoEffectCanBeCreated() throws RemoteException {
        EQService service = Robolectric.buildService(EQService.class).create().get();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.eq_error)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.virtual_error)));
        assertFalse(IEqualizerService.Stub.asInterface(service.onBind(null)).getEnable());
    }

    /**
     * Seeds the database through a context whose resources return two names and a values array
     * shorter than five bands, with a null second entry. "-3, 2" is padded to [-3, 2, 0, 0, 0] and
     * the null becomes all zeros. getWritableDatabase triggers SQLiteOpenHelper's onCreate, where
     * the seeding runs, and EqDBUtil then reads the rows written here.
     */
    @Test
    public void seedingFillsShortOrMissingValuesWithZeros() {
        final Resources res = app.getResources();
        final Resources shortValues = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                return id == R.array.eq_name ? new String[]{"Short", "None"} : new String[]{"-3, 2", null};
            }
        };
        new DBHelper(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return shortValues;
            }
        }).getWritableDatabase();
        List<EqualizerEntity> seeded = new EqDBUtil(app).query();
        assertEquals("[-3, 2, 0, 0, 0]", Arrays.toString(seeded.get(0).getValue()));
        assertEquals("[0, 0, 0, 0, 0]", Arrays.toString(seeded.get(1).getValue()));
    }

    /**
     * After the 10 seeded rows the new row gets id 11 and sits at index 10 of the query. Renaming
     * or deleting an id that doesn't exist returns false, so a second delete of the same id also
     * returns false.
     */
    @Test
    public void eqDBUtilSavesRenamesAndDeletesByIdOnly() {
        EqDBUtil db = new EqDBUtil(app);
        EqualizerEntity eq = new EqualizerEntity();
        eq.setName("Mine");
        eq.setValue(new int[]{1, 2, 3, 4, 5});
        int id = db.saveEqVal(eq);
        assertEquals(11, id);
        assertTrue(db.updateName(id, "Ours"));
        assertFalse(db.updateName(99, "Nobody"));
        assertEquals("Ours", db.query().get(10).getName());
        assertTrue(db.delete(id));
        assertFalse(db.delete(id));
        assertEquals(10, db.query().size());
    }

    /**
     * Position 4 lies within the 10 presets and is kept. Position 10 is one past the last index,
     * 9, so the current preset falls back to 0.
     */
    @Test
    public void aSavedPresetPositionPastTheListFallsBackToTheFirst() {
        AppHost.prefs().edit().putInt("eq_position", 4).commit();
        SystemUtil.initEqualizerVal(app);
        assertEquals(4, SystemUtil.mCurEqposition);
        AppHost.prefs().edit().putInt("eq_position", 10).commit();
        SystemUtil.initEqualizerVal(app);
        assertEquals(0, SystemUtil.mCurEqposition);
    }

    /**
     * On the default phone screen the activity doesn't ask for landscape, and the content
     * fragment's first child is not a LinearLayout.
     */
    @Test
    public void aPhoneKeepsThePortraitLayout() {
        AppHost host = AppHost.launch();
        assertFalse(SystemUtil.isPad(app));
        assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.main.get().getRequestedOrientation());
        assertFalse(((ViewGroup) host.content().getView()).getChildAt(0) instanceof LinearLayout);
    }

    /**
     * 600 by 960 dp at mdpi is 3.75 by 6 inches, a diagonal of about 7.1 inches. On it the
     * activity requests landscape and the content's first child is a LinearLayout.
     */
    @Test
    @Config(qualifiers = "w600dp-h960dp-mdpi")
    public void aScreenOfSixInchesOrMoreIsForcedToTheLandscapeLayout() {
        AppHost host = AppHost.launch();
        assertTrue(SystemUtil.isPad(app));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.main.get().getRequestedOrientation());
        assertTrue(((ViewGroup) host.content().getView()).getChildAt(0) instanceof LinearLayout);
    }

    /**
     * Sets a start value, then presses and drags on a circle of radius 50 around (o_x, o_x), so
     * o_x is used for both axes. Angles follow screen coordinates, where y grows downward. It
     * returns the value after the single move.
     */
    private static int dragPercent(ArcProgressView dial, int value, float fromDegree, float toDegree) {
        dial.setValue(value);
        float c = ReflectionHelpers.getField(dial, "o_x");
        double a = Math.toRadians(fromDegree), b = Math.toRadians(toDegree);
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                (float) (c + 50 * Math.cos(a)), (float) (c + 50 * Math.sin(a)), 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE,
                (float) (c + 50 * Math.cos(b)), (float) (c + 50 * Math.sin(b)), 0));
        return dial.getValue();
    }

    /**
     * A value of 250 reports 25 percent once drawn, so percent is value / 10 on a 0 to 1000 scale.
     * A 20-degree drag across the 0-degree seam shifts 500 to 555 one way and 444 the other, which
     * fits about 55.5 units per 20 degrees, or 1000 per full turn. Drags past the ends stop at 0
     * and 1000 instead of wrapping.
     */
    @Test
    public void arcDialMapsValueToPercentCrossesTheSeamAndStopsAtTheEnds() {
        ArcProgressView dial = new ArcProgressView(app, null);
        final int[] percent = {-1};
        dial.setOnPercentChangeListener(p -> percent[0] = p);
        dial.setValue(250);
        assertEquals(250, dial.getValue());
        dial.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        assertEquals(25, percent[0]);

        assertEquals(555, dragPercent(dial, 500, 350, 10));
        assertEquals(444, dragPercent(dial, 500, 10, 350));
        assertEquals(0, dragPercent(dial, 0, 10, 350));
        assertEquals(1000, dragPercent(dial, 990, 350, 10));
    }

    /**
     * A plain Binder has no local interface attached, so asInterface returns the Stub's proxy
     * rather than the stub itself. Every call is therefore marshalled through Parcels into the
     * real stub.
     */
    @Test
    public void theProxyAndStubAgreeOnEveryCall() throws RemoteException {
        ServiceController<EQService> controller = Robolectric.buildService(EQService.class).create();
        EQService service = controller.get();
        final IBinder stub = service.onBind(null);
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
        IEqualizerService proxy = IEqualizerService.Stub.asInterface(remote);
        assertNotEquals(stub, proxy);

        assertTrue(proxy.getEnable());
        // switchEq returns the new master state: the first call turns effects off, the second
        // turns them back on.
        assertFalse(proxy.switchEq());
        assertFalse(service.isEffectEnable());
        assertTrue(proxy.switchEq());
        assertTrue(proxy.getEqEnable());
        assertTrue(proxy.getBassEnable());
        assertTrue(proxy.getVirtualEnable());
        assertFalse(proxy.isMusicActive());
        proxy.setBandLevel(3, 7);
        assertEquals(700, ReflectionHelpers.<Equalizer>getField(service, "mEqualizer").getBandLevel((short) 3));
        proxy.setBassLevel(10);
        // The foreground notification text carries the two percents in order, bass first.
        proxy.createNotify(20, 30);
        View n = shadowOf(service).getLastForegroundNotification().contentView.apply(app, null);
        assertEquals("Bass:20%, Virtualizer:30%", ((TextView) n.findViewById(R.id.notifyText)).getText().toString());
        proxy.deleteNotify();
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    /**
     * Once the widget is created and updated, it shows the open switch and bar2 at rest, and
     * starts the daemon service. A playing broadcast animates bar2. Switching effects off shows
     * the closed switch, and after 2 seconds bar2 is at rest again.
     */
    @Test
    public void visualWidgetRestsWhenSilentAnimatesWithMusicAndClosesWhenOff() {
        ServiceController<EQService> service = Robolectric.buildService(EQService.class).create();
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(SwitchWidgetVisual.class, R.layout.widget_switch_visual);
        AppHost.idleFor(10);
        View w = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        assertEquals(R.mipmap.icon_plug_in_bg1_open, AppHost.imageOf(w.findViewById(R.id.switchBtn)));
        assertEquals(R.mipmap.icon_plug_in_bg1_vertical_bar4, AppHost.imageOf(w.findViewById(R.id.bar2)));
        assertEquals(DaemonActiviteService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        app.sendBroadcast(new Intent(EQService.PLAYER_STATUS_ACTION).putExtra("isPlaying", true));
        assertTrue(AppHost.animates(id, R.id.bar2, R.mipmap.icon_plug_in_bg1_vertical_bar4));

        service.get().switchEq();
        AppHost.idleFor(2000);
        w = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        assertEquals(R.mipmap.icon_plug_in_bg1_close, AppHost.imageOf(w.findViewById(R.id.switchBtn)));
        assertEquals(R.mipmap.icon_plug_in_bg1_vertical_bar4, AppHost.imageOf(w.findViewById(R.id.bar2)));
    }

    /**
     * Counts only player-status broadcasts among all those sent, since other broadcasts go through
     * the same application.
     */
    private int statusBroadcasts() {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            n += EQService.PLAYER_STATUS_ACTION.equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    /**
     * Two start commands still lead to one broadcast when music starts, and none while the state
     * doesn't change. After destroy, a state change sends nothing, so polling stops with the
     * service.
     */
    @Test
    public void thePollerBroadcastsOnlyWhenTheMusicStateChanges() {
        ServiceController<DaemonActiviteService> daemon = Robolectric.buildService(DaemonActiviteService.class).create();
        daemon.startCommand(0, 1).startCommand(0, 2);
        AppHost.idleFor(4100);
        assertEquals(0, statusBroadcasts());

        shadowOf(app.getSystemService(AudioManager.class)).setIsMusicActive(true);
        AppHost.idleFor(6100);
        assertEquals(1, statusBroadcasts());

        daemon.destroy();
        shadowOf(app.getSystemService(AudioManager.class)).setIsMusicActive(false);
        AppHost.idleFor(4100);
        assertEquals(1, statusBroadcasts());
    }

    /**
     * When EQService can't be bound, the main activity finishes at once and shows the app_error
     * toast.
     */
    @Test
    public void aServiceThatCantBeBoundClosesTheAppWithAnError() {
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, EQService.class));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.app_error), ShadowToast.getTextOfLatestToast());
    }
}
