package com.ixronix.phase2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a job count as a circular arc with the number in the middle. The arc starts at the top,
 * grows clockwise with the count and is a full circle from MAX_PROGRESS on.
 */
public class ArcProgress extends View {

    private static final int MAX_PROGRESS = 10;
    private int progress = 0;
    private Paint trackPaint, arcPaint, textPaint;
    private RectF arcRect = new RectF();

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.LTGRAY);
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#4CAF50"));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float strokeWidth = size / 10;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        // The rect is inset by half the stroke so the arc stays inside the view.
        arcRect.set(left + strokeWidth / 2, top + strokeWidth / 2,
                left + size - strokeWidth / 2, top + size - strokeWidth / 2);
        trackPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeWidth(strokeWidth);
        canvas.drawArc(arcRect, 0, 360, false, trackPaint);
        if (progress > 0) {
            float sweep = 360f * Math.min(progress, MAX_PROGRESS) / MAX_PROGRESS;
            canvas.drawArc(arcRect, -90, sweep, false, arcPaint);
        }
        // The baseline is moved down by half the text height so the number is centred vertically.
        textPaint.setTextSize(size / 3);
        float textY = arcRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(String.valueOf(progress), arcRect.centerX(), textY, textPaint);
    }
}
