/*
 * Keeps an image fitted and centred in the view, with pinch zoom and one-finger panning. Both
 * gestures edit one Matrix, and every change goes through applyMatrix. applyMatrix clamps the
 * image's mapped rectangle against the view and pushes the matrix to the ImageView. fitImage
 * resets the matrix whenever the drawable or the view size changes. canScrollHorizontally reports
 * from the same rectangle, and GalleryViewPager reads it to decide between panning and paging.
 * Gestures are handled only with the MATRIX scale type and a drawable set.
 */
package cn.renrevan.touchgallerylib.TouchView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that, with the MATRIX scale type, fits its image to the view and lets two fingers
 * zoom it (up to 3 times the fitted size) and one finger pan it. A tap performs a click.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 3f;
    private final Matrix mMatrix = new Matrix();
    // Scale at which the image fits the view.
    private float mMinScale = 1f;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestures;

    public TouchImageView(Context context) {
        super(context);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // The new scale is clamped to [mMinScale, 3·mMinScale]. For example, with
                // mMinScale 0.5, scale 1.4 and factor 1.2, the product 1.68 is capped at 1.5.
                float target = Math.max(mMinScale, Math.min(mMinScale * MAX_ZOOM, scale * detector.getScaleFactor()));
                // Scaling by the ratio target/scale turns the current scale into the target, here
                // 1.5/1.4. The focus point stays under the fingers.
                mMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector reports distance as previous minus current position, so the
                // image is moved by its negation to follow the finger.
                mMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                performClick();
                return true;
            }
        });
    }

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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getScaleType() != ScaleType.MATRIX || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // Both detectors see every event, so a pinch and a pan can update the matrix in the same
        // gesture.
        mScaleDetector.onTouchEvent(event);
        mGestures.onTouchEvent(event);
        return true;
    }

    /** True while the zoomed image extends past the view's left (direction < 0) or right edge. */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (getScaleType() != ScaleType.MATRIX || getDrawable() == null) {
            return false;
        }
        RectF r = getImageRect();
        // The half-pixel margin absorbs float rounding after clamping. Otherwise an image whose
        // edge sits exactly on the view's edge could still report that it can scroll.
        return direction < 0 ? r.left < -0.5f : r.right > getWidth() + 0.5f;
    }

    /** Scales the image to fit the view and centres it. */
    private void fitImage() {
        Drawable d = getDrawable();
        // The fit is skipped until the view has been laid out and the drawable has a positive
        // intrinsic size. Drawables with no intrinsic size report -1.
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // The smaller ratio makes the whole image fit. For example, a 1080×1920 view and a
        // 2000×1000 image give min(0.54, 1.92) = 0.54.
        mMinScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        // setScale replaces the whole matrix, dropping any earlier zoom and pan. applyMatrix then
        // centres the result.
        mMatrix.setScale(mMinScale, mMinScale);
        applyMatrix();
    }

    private float getScale() {
        // The matrix only ever gets uniform scales and translations, so the X scale is also the Y
        // scale.
        float[] values = new float[9];
        mMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private RectF getImageRect() {
        Drawable d = getDrawable();
        // The drawable must be non-null. Every caller reaches this only after fitImage's or
        // onTouchEvent's null check.
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(r);
        return r;
    }

    /** Keeps the image centred along an axis where it is smaller than the view, and edge to edge otherwise. */
    private void applyMatrix() {
        RectF r = getImageRect();
        // A narrow image is centred. For a 1080-wide view and a 540-wide image at left 0, dx =
        // 270. A wide image is pulled back to fill the edge. For width 1620 at left 100, dx =
        // min(0, -100) + max(0, 1080 - 1720) = -100.
        float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left : Math.min(0, -r.left) + Math.max(0, getWidth() - r.right);
        float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top : Math.min(0, -r.top) + Math.max(0, getHeight() - r.bottom);
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }
}
