/*
 * Shows an image through its own Matrix so the user can pinch to zoom and drag to pan. Pinches go
 * to a ScaleGestureDetector, whose callback scales the matrix around the fingers' focus point and
 * tracks a running zoom held between 1 and 4 times the fitted size. One-finger moves shift the
 * matrix by the distance since the previous event. Whenever a new drawable is set or the view
 * changes size, fitImage rebuilds the matrix to fit and centre the image and resets the zoom to 1.
 */
package com.lanridor.yosot.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms by pinch and pans by drag, through its image matrix.
 */
public class TouchImageView extends ImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;
    /**
     * matrix holds the image's whole transform, while scale tracks only the zoom relative to the
     * fitted image; fitImage keeps the two in step.
     */
    private final Matrix matrix = new Matrix();
    /**
     * The previous event's touch point, used to measure each drag step.
     */
    private final PointF last = new PointF();
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // With the MATRIX scale type the view draws through the image matrix set here instead of
        // applying its own fitting.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is clamped so that scale times factor stays within 1 to 4; for
                // example, at scale 3.5 a pinch factor of 1.5 is cut to 4/3.5 ≈ 1.14, giving a
                // scale of 4.
                float factor = Math.max(MIN_SCALE / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector first so that it can follow gestures made with more
        // than one finger.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // No pan happens during a pinch or with several fingers down, but last is still
                // updated below, so the next one-finger step does not jump.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    setImageMatrix(matrix);
                }
                last.set(event.getX(), event.getY());
                break;
        }
        // Returning true claims the whole gesture, so this view keeps receiving the move events.
        return true;
    }

    /**
     * Each new picture, or new size, starts fitted to the view and centred.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        // matrix can be null because the ImageView constructor may call setImageDrawable before
        // this class's fields are set; width 0 means the view has not been laid out yet.
        if (matrix == null || drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0)
            return;
        RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Example: a 200×100 image in a 400×400 view is scaled by 2 to 400×200 and moved down by
        // 100 to centre it.
        matrix.setRectToRect(src, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        scale = 1f;
        setImageMatrix(matrix);
    }
}
