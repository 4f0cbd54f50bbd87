package com.fenrira.onecounter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that shows progress out of max: a full track circle, an arc drawn clockwise from the
 * top, and a pointer dot with a halo at the end of the arc. It only displays and takes no touches.
 */
public class CircularSeekBar extends View
{
    private int max = 100;
    private int progress = 0;
    private boolean lockEnabled = true;
    private final float strokeWidth;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircularSeekBar(Context context)
    {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // The ring is 4dp thick.
        strokeWidth = 4 * getResources().getDisplayMetrics().density;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(strokeWidth);
        circlePaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(Color.DKGRAY);
        pointerPaint.setColor(Color.DKGRAY);
        haloPaint.setColor(Color.GRAY);
    }

    public void setMax(int max)
    {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
        invalidate();
    }

    public void setCircleColor(int color)
    {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setCircleProgressColor(int color)
    {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setPointerColor(int color)
    {
        pointerPaint.setColor(color);
        invalidate();
    }

    public void setPointerHaloColor(int color)
    {
        haloPaint.setColor(color);
        invalidate();
    }

    /**
     * When locked, the drawn progress is held within 0..max, so a progress past max shows a full
     * ring. The stored progress is not changed, so the order of the setters does not matter.
     */
    public void setLockEnabled(boolean lockEnabled)
    {
        this.lockEnabled = lockEnabled;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // The ring sits in a square centred in the padded bounds, inset by the halo radius so the
        // halo stays inside the view.
        float haloRadius = strokeWidth * 1.5f;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2 - haloRadius;
        if(radius <= 0)
            return;
        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + height / 2;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        int shown = progress;
        if(lockEnabled)
            shown = Math.max(0, Math.min(progress, max));
        float sweep = max > 0 ? 360f * shown / max : 0;

        // -90 degrees is the top of the ring; a positive sweep runs clockwise.
        canvas.drawArc(oval, 0, 360, false, circlePaint);
        canvas.drawArc(oval, -90, sweep, false, progressPaint);

        double angle = Math.toRadians(sweep - 90);
        float px = cx + radius * (float)Math.cos(angle);
        float py = cy + radius * (float)Math.sin(angle);
        canvas.drawCircle(px, py, haloRadius, haloPaint);
        canvas.drawCircle(px, py, strokeWidth, pointerPaint);
    }
}
