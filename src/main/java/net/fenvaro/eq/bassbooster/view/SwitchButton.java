/*
 * Sizes itself to the larger of its two bitmaps and draws the one for the current state, centred.
 * performClick is the only path that both flips the state and notifies the listener before normal
 * click handling runs. setOnBitmap swaps the on image at runtime.
 */
package net.fenvaro.eq.bassbooster.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.music.tools.equalizer.bassbooster.R;

/**
 * On / off switch drawn from two bitmaps. A tap flips the state and tells the listener; setIsShow
 * only changes what is shown. It starts on.
 */
public class SwitchButton extends View {
    private boolean isChecked = true;
    private Bitmap mOnBitmap, mOffBitmap;
    private OnChangedListener mListener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOnBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.switch_button_on);
        mOffBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.switch_button_off);
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the size always comes from the bitmaps decoded in the
        // constructor.
        setMeasuredDimension(Math.max(mOnBitmap.getWidth(), mOffBitmap.getWidth()),
                Math.max(mOnBitmap.getHeight(), mOffBitmap.getHeight()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap b = isChecked ? mOnBitmap : mOffBitmap;
        // Centres the smaller bitmap when the two images differ in size.
        canvas.drawBitmap(b, (getWidth() - b.getWidth()) / 2, (getHeight() - b.getHeight()) / 2, null);
    }

    @Override
    public boolean performClick() {
        // The state flips before the listener is called, so OnChanged receives the new state.
        isChecked = !isChecked;
        invalidate();
        if (mListener != null) {
            mListener.OnChanged(isChecked);
        }
        // The superclass still runs any OnClickListener and sends the accessibility click event.
        return super.performClick();
    }

    public void setIsShow(boolean _isChecked) {
        isChecked = _isChecked;
        invalidate();
    }

    public void setOnBitmap(int id) {
        // invalidate only redraws. A bitmap of a different size is measured only at the next
        // layout pass.
        mOnBitmap = BitmapFactory.decodeResource(getResources(), id);
        invalidate();
    }

    public void setOnchangeListener(OnChangedListener l) {
        mListener = l;
    }

    public interface OnChangedListener {
        void OnChanged(boolean isChecked);
    }
}
