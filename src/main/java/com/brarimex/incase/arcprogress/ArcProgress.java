/*
 * Draws a fixed 270-degree open arc centred in the view, sized from its smaller side, and fills
 * part of it in proportion to the clamped progress. setProgress stores the value and invalidates,
 * so the next onDraw repaints both arcs from that one field.
 */
package com.brarimex.incase.arcprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/*
 * Draws a progress of 0..100 (the battery level) as an open arc: a grey track and, over it,
 * a green arc of the track's length times progress / 100.
 */
public class ArcProgress extends View {

    private static final float ARC_ANGLE = 270f;
    private int progress = 0;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(6 * density);
        trackPaint.setColor(Color.rgb(204, 204, 204));
        // Copies style, round cap and stroke width from the track paint so both arcs match; only
        // the colour is changed afterwards.
        progressPaint.set(trackPaint);
        progressPaint.setColor(Color.rgb(67, 160, 71));
    }

    public void setProgress(int progress) {
        // Clamps to 0..100, e.g. 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = trackPaint.getStrokeWidth();
        // Subtracting the stroke width keeps half a stroke inside each edge; a 200 by 300 px view
        // with a 12 px stroke gives a 188 px square at left 6, top 56.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        rect.set(left, top, left + size, top + size);
        // Starts at 135 degrees, measured clockwise from three o'clock, so the 270-degree sweep
        // ends at 45 degrees and leaves the gap at the bottom.
        float start = 270f - ARC_ANGLE / 2f;
        canvas.drawArc(rect, start, ARC_ANGLE, false, trackPaint);
        if (progress > 0) {
            // Progress 40 sweeps 270 * 40 / 100 = 108 degrees from the same start as the track.
            canvas.drawArc(rect, start, ARC_ANGLE * progress / 100f, false, progressPaint);
        }
    }
}
