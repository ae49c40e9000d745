/*
 * Draws a round knob showing a value of 0..1000 as a pie wedge swept clockwise from 12 o'clock
 * over a fixed background bitmap, with a dot bitmap at the wedge's end. Dragging around the center
 * turns mAngle by the change in touch angle; onDraw turns the angle into a 0..100 percent and
 * tells the listener when it changes. setImageResource must run after layout before the wedge
 * shows, because it decodes the wedge and dot bitmaps, sets the dot radius and builds the shader
 * and oval through init; until then the oval is empty and r is 0.
 */
package net.fenvaro.eq.bassbooster.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.music.tools.equalizer.bassbooster.R;

public class ArcProgressView extends View {


    /**
     * Paint carries a BitmapShader of mBitmap, so drawArc fills the wedge with the selected
     * image's pixels.
     */
    private Paint mPaint;
    private RectF mOval;
    private Bitmap mBitmap, mPointBitmap;
    /**
     * Single source of the value, in degrees from 0 to 360 measured clockwise from the top.
     */
    private float mAngle = 0;
    private boolean isEnable = true;
    /**
     * Last reported percent; it starts at 0, so a value of 0 is never reported on the first draw.
     */
    private int mLastPercent = 0;
    private OnPercentChangeListener onChangeListener;
    private int bgDefault, bgSelected, bgPoint;
    private float bgW, bgH;
    /**
     * r is the radius of the dot's path; o_x and o_y are the touch center.
     */
    float r, o_x, o_y;
    int x1, y1;
    private Bitmap bgBitmap;
    double maxwidth;
    /**
     * Used in place of the selected images when setImageResource runs while disabled.
     */
    private final int bgUnEnable = R.mipmap.bass_progress_bar_bg_turn_off;
    private int oldBass = 0;
    private boolean onTouch = false;
    private float current_degree, delta_degree;
    private float down_x, down_y;

    public ArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ArcProgressView);
        bgDefault = a.getResourceId(R.styleable.ArcProgressView_arcDefaultBg,
                R.mipmap.bass_progress_bar_bg_empty);
        bgSelected = a.getResourceId(R.styleable.ArcProgressView_arcSelectedBg,
                R.mipmap.bass_progress_bar_bg_colorful);
        a.recycle();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOval = new RectF();
        // Decoded once; its width alone fixes the view's size and the dot radius.
        bgBitmap = BitmapFactory.decodeResource(getResources(), bgDefault);
        bgW = bgBitmap.getWidth();
        bgH = bgBitmap.getHeight();
        //求宽高对角线距离
        maxwidth = Math.sqrt(bgW * bgW + bgH * bgH);
        // The touch center is the center of the square that onMeasure sets. For a 300x300 bitmap
        // that is 170.
        o_x = o_y = (bgW + 40) / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs and bgH: the view is a square of bgW plus 20 px on each side,
        // e.g. 300 becomes 340.
        setMeasuredDimension((int) bgW + 40, (int) bgW + 40);
    }

    private void init() {
        // Maps the bitmap's rectangle onto a same-size rectangle centered in the view, which is a
        // pure translation; mOval gets that rectangle, so the wedge lines up with the shader
        // pixels. getWidth is 0 before layout, which would center it on the origin.
        Matrix m = new Matrix();
        float bw = mBitmap.getWidth();
        float bh = mBitmap.getHeight();
        RectF src = new RectF(0, 0, bw, bh);
        RectF dst = new RectF(getWidth() / 2 - bw / 2, getHeight() / 2 - bh
                / 2, getWidth() / 2 + bw / 2, getHeight() / 2 + bh / 2);

        m.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        Shader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(m);
        mPaint.setShader(shader);

        m.mapRect(mOval, src);
    }

    public void setValue(int v) {
        // Converts 0..1000 to degrees; e.g. 250 gives 90.
        mAngle = 360 * ((float) v / 1000);
        invalidate();
    }

    public void setEnable(boolean _isEnable) {
        this.isEnable = _isEnable;
    }

    public int getValue() {
        // Inverse of setValue, truncated; e.g. 89.9 degrees gives 249.
        return (int) (mAngle / 360 * 1000);
    }

    public void setImageResource(int id, int point) {
        bgSelected = id;
        bgPoint = point;
        // isEnable is read only here, so setEnable must come before this call for the disabled
        // images to show.
        if (isEnable) {
            mBitmap = BitmapFactory.decodeResource(getResources(), id);
            mPointBitmap = BitmapFactory.decodeResource(getResources(), point);
        } else {
            mBitmap = BitmapFactory.decodeResource(getResources(), bgUnEnable);
            mPointBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.bass_progress_bar_bg_dot_turn_off);
        }
        // The dot rides on the outer edge of the background bitmap.
        r = bgW / 2;
        init();
        invalidate();
    }


    public void setOnPercentChangeListener(OnPercentChangeListener l) {
        onChangeListener = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bgBitmap != null) {
            // The listener fires from onDraw, so a change is reported only once the view redraws
            // after invalidate.
            sendChangeListener();
            canvas.drawBitmap(bgBitmap, (getWidth() - bgW) / 2, (getHeight() - bgH) / 2, null);
            // A start of -90 is 12 o'clock; useCenter true fills a pie wedge rather than a thin
            // arc.
            canvas.drawArc(mOval, -90, mAngle, true, mPaint);
            // Subtracting 90 moves 0 to the top; with screen y pointing down, mAngle 90 gives cos
            // 0 = 1, placing the dot at 3 o'clock.
            x1 = (int) (getWidth() / 2 + r * Math.cos((mAngle - 90) * Math.PI / 180));
            y1 = (int) (getHeight() / 2 + r * Math.sin((mAngle - 90) * Math.PI / 180));
            if (mPointBitmap != null)
                canvas.drawBitmap(mPointBitmap, x1 - mPointBitmap.getWidth() / 2, y1 - mPointBitmap.getHeight() / 2, null);
        }
    }


    private void sendChangeListener() {
        // Converts degrees to percent, e.g. 180 gives 50 and 360 gives 100.
        int nowPercent = (int) (mAngle / 3.6f);
        if (nowPercent != mLastPercent) {
            mLastPercent = nowPercent;
            if (onChangeListener != null)
                onChangeListener.onChange(nowPercent);
        }

    }

    public interface OnPercentChangeListener {
        void onChange(int percent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches pass through while disabled.
        if (!isEnable)
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                onTouch = false;
                break;
            case MotionEvent.ACTION_DOWN:
                onTouch = true;
                down_x = event.getX();
                down_y = event.getY();
                // A press only records its starting angle, so touching the knob does not make the
                // value jump.
                current_degree = deltaDegree(o_x, o_y, down_x, down_y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                down_x = event.getX();
                down_y = event.getY();
                float degree = deltaDegree(o_x, o_y, down_x, down_y);
                float delta = degree - current_degree;
                // Undoes the jump when the finger crosses the 0/360 line of deltaDegree, e.g. 350
                // to 5 gives -345, corrected to +15.
                if (delta < -270) {
                    delta += 360;
                } else if (delta > 270) {
                    delta -= 360;
                }
                current_degree = degree;
                mAngle += delta;
                // Clamps the value to 0..360, so dragging past either end stops there instead of
                // wrapping.
                if (mAngle > 360) {
                    mAngle = 360;
                }
                if (mAngle < 0) {
                    mAngle = 0;
                }
                invalidate();
                break;
        }
        return true;
    }


    /**
     * Returns the angle of the target around the source in degrees, clockwise from +x on screen,
     * in 0..360; a point straight above, or at the source itself, returns -90 instead of 270,
     * which the wrap check in onTouchEvent absorbs.
     */
    private float deltaDegree(float src_x, float src_y, float target_x,
                             float target_y) {
        double hd;
        float deltaX = target_x - src_x;
        float deltaY = target_y - src_y;
        if (deltaX != 0) {// 防止除数为0
            float tan = Math.abs(deltaY / deltaX);
            if (deltaX > 0) {
                if (deltaY >= 0) {// 第一象限
                    hd = Math.atan(tan);
                } else {// 第四象限
                    hd = 2 * Math.PI - Math.atan(tan);
                }
            } else {
                if (deltaY >= 0) {
                    hd = Math.PI - Math.atan(tan);
                } else {// 第3象限
                    hd = Math.PI + Math.atan(tan);
                }
            }
        } else {
            if (deltaY > 0) {
                hd = Math.PI / 2;
            } else {
                hd = -Math.PI / 2;
            }
        }
        return (float) (180 * hd / Math.PI);
    }

    public float getDegree() {
        return delta_degree;
    }

}
