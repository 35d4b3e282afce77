/*
 * Draws one stroked, anti-aliased blue arc whose sweep is the last value given to setProgress.
 * Each call stores the value and asks for a redraw, and resetCount clears the arc to an empty
 * ring.
 */
package com.bribebex.batterylife.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring drawn as an arc of the given number of degrees, 0 to 360.
 */
public class ProgressWheel extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private int mProgress;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(12);
        mPaint.setColor(Color.parseColor("#1E88E5"));
    }

    public void resetCount() {
        setProgress(0);
    }

    public void setProgress(int degrees) {
        mProgress = degrees;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = mPaint.getStrokeWidth();
        // Insetting by the whole stroke width keeps the stroke, which is drawn centred on the
        // arc's path, within the view.
        mBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Starting at -90 puts the arc's start at the top; the sweep is used as given, so 90 draws
        // a clockwise quarter ending at the right.
        canvas.drawArc(mBounds, -90, mProgress, false, mPaint);
    }
}
