/*
 * Draws a progress ring that scales with the view. onDraw strokes a full light-grey circle, then
 * draws a blue arc over it from the top, clockwise, sweeping progress × 3.6 degrees, so 25 sweeps
 * 90 degrees. setProgress stores the value and invalidates so the next draw uses it.
 */
package com.eldero.health.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress ring: a grey circle with a blue arc for the percent done.
 */
public class MyCircleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public MyCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /** Percent, 0 to 100. */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        // The oval is inset by a full stroke, half of which the line itself needs; a 200x100 view
        // gives stroke 10 and an oval from 10,10 to 190,90.
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(0xFF1E88E5);
        canvas.drawArc(oval, -90, progress * 3.6f, false, paint);
    }
}
