package com.yd.pdwrj.wiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A compass dial: a ring, the four direction letters and a needle, turned by -degree so north
 * points north. The lock only marks the dial; it keeps turning.
 */
public class CompassWhiteView extends View {
    private static final String[] DIRECTIONS = {"N", "E", "S", "W"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path needle = new Path();
    private float degree;
    private boolean lock;
    private boolean lockIsShow;

    public CompassWhiteView(Context context) {
        this(context, null);
    }

    public CompassWhiteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDegree(float degree) {
        this.degree = degree;
        invalidate();
    }

    /** Whether a lock mark is drawn while locked. */
    public void setLockIsShow(boolean lockIsShow) {
        this.lockIsShow = lockIsShow;
        invalidate();
    }

    public void setLock(boolean lock) {
        this.lock = lock;
        invalidate();
    }

    public boolean isLocked() {
        return lock;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f;
        if (radius <= 0) {
            return;
        }
        canvas.save();
        canvas.rotate(-degree, cx, cy);
        // Ring
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius * 0.03f);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius, paint);
        // Letters, north at the top, each turned with the dial
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius * 0.18f);
        for (int i = 0; i < DIRECTIONS.length; i++) {
            paint.setColor(i == 0 ? Color.RED : Color.WHITE);
            canvas.drawText(DIRECTIONS[i], cx, cy - radius * 0.72f, paint);
            canvas.rotate(90, cx, cy);
        }
        // Needle: red half to the north, white half to the south
        float half = radius * 0.08f;
        needle.reset();
        needle.moveTo(cx, cy - radius * 0.55f);
        needle.lineTo(cx - half, cy);
        needle.lineTo(cx + half, cy);
        needle.close();
        paint.setColor(Color.RED);
        canvas.drawPath(needle, paint);
        needle.reset();
        needle.moveTo(cx, cy + radius * 0.55f);
        needle.lineTo(cx - half, cy);
        needle.lineTo(cx + half, cy);
        needle.close();
        paint.setColor(Color.WHITE);
        canvas.drawPath(needle, paint);
        canvas.restore();
        if (lockIsShow && lock) {
            paint.setColor(Color.RED);
            paint.setTextSize(radius * 0.12f);
            canvas.drawText("已锁定", cx, cy + radius * 0.3f, paint);
        }
    }
}
