/*
 * Zooms the image with two fingers by keeping a running scale, clamped between 1 and MAX_SCALE,
 * and applying each change to one matrix around the fingers' midpoint. onTouchEvent compares the
 * current finger distance with the distance remembered from the previous event.
 */
package com.velvalin.velvalin;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView that the user zooms with two fingers: moving them apart zooms in, together zooms
 * out, between the image's own size and MAX_SCALE times it.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_SCALE = 4f;

    private final Matrix zoom = new Matrix();
    private float scale = 1f;
    private float lastSpan;

    public TouchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With fewer than two fingers the remembered span is cleared, so the next pinch starts
        // from its own first distance instead of an old one.
        if (event.getPointerCount() < 2) {
            lastSpan = 0;
            return true;
        }
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        float span = (float) Math.sqrt(dx * dx + dy * dy);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && lastSpan > 0 && span > 0) {
            // The target scale is clamped first and then divided by the current scale, giving the
            // step to apply. For example, at scale 1 with the span going from 50 to 100: max(1,
            // min(4, 2)) / 1 = 2. From scale 2 with the span going from 100 to 75: 1.5 / 2 = 0.75.
            float factor = Math.max(1f, Math.min(MAX_SCALE, scale * span / lastSpan)) / scale;
            scale *= factor;
            zoom.postScale(factor, factor, (event.getX(0) + event.getX(1)) / 2,
                    (event.getY(0) + event.getY(1)) / 2);
            setImageMatrix(zoom);
        }
        // When a finger lifts, the span is reset so the remaining finger's next pinch does not
        // scale against a stale distance.
        lastSpan = action == MotionEvent.ACTION_POINTER_UP ? 0 : span;
        return true;
    }
}
