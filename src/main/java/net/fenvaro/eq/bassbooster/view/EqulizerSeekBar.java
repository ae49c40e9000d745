/*
 * Converts between a whole-dB band level and a vertical position, both ways. onDraw stretches an
 * optional track bitmap between half a thumb from the top and half a thumb from the bottom, then
 * draws a round thumb at the y for mDBValue. A touch maps y back to dB with dbAt and, only on a
 * change, redraws and tells the listener with fromUser true. setDBValue clamps the value and
 * always tells the listener, with fromUser false. yOf and dbAt must stay inverses of each other
 * for a drag to land where the thumb is drawn.
 */
package net.fenvaro.eq.bassbooster.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical bar for one EQ band, from MAX_DB at the top to -MAX_DB at the bottom, in whole dB: the
 * range of Android's equalizer bands that EQService clamps to.
 */
public class EqulizerSeekBar extends View {
    public static final int MAX_DB = 15;
    private int mDBValue = 0;
    private boolean isEnable = true;
    private Bitmap mBg;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect mTrack = new Rect();
    private int thumbSize;
    private OnSeekBarChangeListener mListener;

    public EqulizerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The thumb is 16 dp in pixels; at density 2 it is 32 px.
        thumbSize = (int) (16 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for two thumbs of width and eight of height. The width is capped by an AT_MOST
        // spec, while getDefaultSize takes the full spec size for both AT_MOST and EXACTLY.
        setMeasuredDimension(resolveSize(thumbSize * 2, widthMeasureSpec),
                getDefaultSize(thumbSize * 8, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A disabled bar is drawn faded.
        mPaint.setAlpha(isEnable ? 255 : 70);
        int half = thumbSize / 2;
        if (mBg != null) {
            int left = (getWidth() - mBg.getWidth()) / 2;
            // The track is inset by half a thumb at both ends, so a thumb at ±MAX_DB still fits
            // inside the view.
            mTrack.set(left, half, left + mBg.getWidth(), getHeight() - half);
            canvas.drawBitmap(mBg, null, mTrack, mPaint);
        }
        // Only the track uses the faded alpha; the thumb is reset to opaque and shown white or
        // gray.
        mPaint.setColor(isEnable ? Color.WHITE : Color.GRAY);
        mPaint.setAlpha(255);
        canvas.drawCircle(getWidth() / 2f, yOf(mDBValue), half, mPaint);
    }

    private float yOf(int db) {
        int half = thumbSize / 2;
        // Example with height 256 and thumb 32: usable height 224. +15 dB gives y 16, 0 dB gives
        // 16 + 224·15/30 = 128, and -15 dB gives 240.
        return half + (getHeight() - thumbSize) * (MAX_DB - db) / (2f * MAX_DB);
    }

    private int dbAt(float y) {
        // Inverse of yOf. The Math.max keeps the divisor at least 1 when the view is no taller
        // than the thumb.
        float frac = (y - thumbSize / 2) / Math.max(1, getHeight() - thumbSize);
        // Touches above or below the track clamp to the ends, ±MAX_DB.
        frac = Math.max(0, Math.min(1, frac));
        // For the view above, y 128 gives frac 0.5 and so 0 dB, and y 16 gives +15.
        return Math.round(MAX_DB - frac * 2 * MAX_DB);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar leaves touches to other views.
        if (!isEnable)
            return false;
        int db = dbAt(event.getY());
        // Moving within one dB step causes no redraw and no callback.
        if (db != mDBValue) {
            mDBValue = db;
            invalidate();
            if (mListener != null) {
                mListener.onSeekBarChange(db, true);
            }
        }
        // Consuming the touch, ACTION_DOWN included, keeps the following move and up events coming
        // to this view.
        return true;
    }

    /**
     * Moves the bar from code; the listener hears it with fromUser false.
     */
    public void setDBValue(int db) {
        // Out-of-range input clamps, so 20 becomes 15. Unlike a touch, this notifies even when the
        // value does not change.
        mDBValue = Math.max(-MAX_DB, Math.min(MAX_DB, db));
        invalidate();
        if (mListener != null) {
            mListener.onSeekBarChange(mDBValue, false);
        }
    }

    public void setEnable(boolean _isEnable) {
        isEnable = _isEnable;
        invalidate();
    }

    public void setEQSeekBg(int id) {
        // The resource is decoded again on every call. Until one is set, onDraw skips the track.
        mBg = BitmapFactory.decodeResource(getResources(), id);
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        mListener = l;
    }

    public interface OnSeekBarChangeListener {
        void onSeekBarChange(int dbValue, boolean fromUser);
    }
}
