package com.ixronix.phase2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Pad that draws the finger's strokes and records them as text. Each point is "x y" in whole
 * pixels, points are separated by a space and every stroke ends with '|', e.g.
 * "10 12 11 15|40 8 42 9|". Neither ';' nor ',' is used, since the text goes inside a socket
 * command whose fields are separated by ';'.
 */
public class SignatureView extends View {

    /**
     * Callback for the start of a stroke and for clearing the pad.
     */
    public interface OnStrokeListener {
        void onStart();

        void onClear();
    }

    private ArrayList<Path> paths = new ArrayList<>();
    private Path currentPath;
    private StringBuilder signCordinates = new StringBuilder();
    private Paint paint;
    private OnStrokeListener onStrokeListener;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setOnStrokeListener(OnStrokeListener onStrokeListener) {
        this.onStrokeListener = onStrokeListener;
    }

    public String getSignCordinates() {
        return signCordinates.toString();
    }

    /**
     * Removes all strokes and their coordinates.
     */
    public void clear() {
        paths.clear();
        signCordinates.setLength(0);
        invalidate();
        if (onStrokeListener != null) {
            onStrokeListener.onClear();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Path path : paths) {
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(x, y);
                paths.add(currentPath);
                addPoint(x, y, true);
                if (onStrokeListener != null) {
                    onStrokeListener.onStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                currentPath.lineTo(x, y);
                addPoint(x, y, false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                currentPath.lineTo(x, y);
                addPoint(x, y, false);
                signCordinates.append('|');
                break;
            default:
                return false;
        }
        invalidate();
        // Consuming ACTION_DOWN is what makes the rest of the stroke arrive here.
        return true;
    }

    private void addPoint(float x, float y, boolean firstOfStroke) {
        if (!firstOfStroke) {
            signCordinates.append(' ');
        }
        signCordinates.append((int) x).append(' ').append((int) y);
    }
}
