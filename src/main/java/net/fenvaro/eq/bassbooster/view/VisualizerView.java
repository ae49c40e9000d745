/*
 * Draws columns of stacked horizontal lines, one column per entry of vals, where vals[k] is the
 * number of lines in column k. The drawing area is the size of the empty bass background bitmap,
 * centered in the view, and getMaxLine gives how many lines fit in it. Spacing comes from
 * SystemUtil.SCREEN_DENSITY, read when the view is constructed.
 */
package net.fenvaro.eq.bassbooster.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.music.tools.equalizer.bassbooster.R;

import net.fenvaro.eq.bassbooster.util.SystemUtil;

public class VisualizerView extends View {
    private Paint mPaint;
    private int[] vals;
    public static final int MAX = 6;
    private int per_width, per_height = (int) (SystemUtil.SCREEN_DENSITY * 2);
    int bgWidth, bgHeight;
    /**
     * Converts dp to pixels; these are 0 if SystemUtil.init has not run yet.
     */
    private int horizontal_space = (int) (4 * SystemUtil.SCREEN_DENSITY);
    private int vertical_space = (int) (2 * SystemUtil.SCREEN_DENSITY);
    private int startX = 0, startY = 0;
    private int maxLine;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }


    public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray t = getContext().obtainStyledAttributes(attrs, R.styleable.VisualizerView);
        int lineColor = t.getColor(R.styleable.VisualizerView_visualLineColor, Color.WHITE);
        t.recycle();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(lineColor);
        // Only the bitmap's size is kept, so it is recycled right away.
        Bitmap bg = BitmapFactory.decodeResource(getResources(), R.mipmap.bass_progress_bar_bg_empty);
        bgWidth = bg.getWidth();
        bgHeight = bg.getHeight();
        bg.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        startX = (w - bgWidth) / 2 + getPaddingLeft();
        // startY is the bottom of the centered area minus bottom padding; e.g. h 400 and bgHeight
        // 300 give 400 - 50 = 350.
        startY = h - (((h - bgHeight) / 2) + getPaddingBottom());
        // Splits the width into MAX columns after gaps and padding; e.g. bgWidth 300 at density 2
        // gives (300 - 48) / 6 = 42.
        per_width = (bgWidth - horizontal_space * MAX - getPaddingLeft() - getPaddingRight()) / MAX;
        // Lines that fit at vertical_space, less 3; e.g. 300 / 4 - 3 = 72.
        maxLine = (int) (1f * bgHeight / vertical_space) - 3;
    }

    public int getMaxLine() {
        return maxLine;
    }

    public void setVal(int[] _vals) {
        this.vals = _vals;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (vals != null) {
            float x;
            // The column count comes from vals.length, not MAX; line i is drawn i * vertical_space
            // above startY.
            for (int k = 0; k < vals.length; k++) {
                x = startX + (per_width + horizontal_space) * k;
                for (int i = 0; i < vals[k]; i++) {
                    canvas.drawLine(x, startY - i * vertical_space, x + per_width, startY - i * vertical_space, mPaint);
                }
            }
        }
    }


}
