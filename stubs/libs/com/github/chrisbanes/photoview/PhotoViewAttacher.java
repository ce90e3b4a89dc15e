// Stand-in for com.github.chrisbanes.photoview.PhotoViewAttacher (PhotoView 2.x, JitPack only). Keeps
// the library's matrices (mBaseMatrix fits the drawable to the view by scale type, mSuppMatrix holds
// the user's zoom and pan, mDrawMatrix = base x supp) and the private members the app reaches by
// reflection (mImageView, mSuppMatrix, mBaseMatrix, getDrawMatrix(), setImageViewMatrix(Matrix)).
// Gestures: pinch and double-tap zoom, drag, tap and long press; the parent may take a horizontal
// drag once the picture's edge is reached.
package com.github.chrisbanes.photoview;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * A drag stops when the finger lifts, with no fling, unlike the library, which keeps the picture
 * moving with an OverScroller after a fast swipe.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    private static final float DEFAULT_MAX_SCALE = 3.0f;
    private static final float DEFAULT_MID_SCALE = 1.75f;
    private static final float DEFAULT_MIN_SCALE = 1.0f;

    private ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private final float[] mMatrixValues = new float[9];

    private float mMinScale = DEFAULT_MIN_SCALE;
    private float mMidScale = DEFAULT_MID_SCALE;
    private float mMaxScale = DEFAULT_MAX_SCALE;
    private int mZoomDuration = 200;
    private boolean mZoomEnabled = true;
    private ScaleType mScaleType = ScaleType.FIT_CENTER;
    private float mBaseRotation;
    private boolean mScaling;

    private View.OnClickListener mOnClickListener;
    private View.OnLongClickListener mLongClickListener;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScaling) {
                    return false;
                }
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                checkAndDisplayMatrix();
                ViewParent parent = mImageView.getParent();
                if (parent != null && Math.abs(distanceX) > Math.abs(distanceY) && isAtHorizontalEdge(distanceX)) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(mImageView);
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                float target = scale < mMidScale ? mMidScale : (scale < mMaxScale ? mMaxScale : mMinScale);
                setScale(target, e.getX(), e.getY(), true);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mLongClickListener != null) {
                    mLongClickListener.onLongClick(mImageView);
                }
            }
        });
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                mScaling = true;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                if ((scale < mMaxScale || factor < 1f) && (scale > mMinScale || factor > 1f)) {
                    mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    checkAndDisplayMatrix();
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                mScaling = false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (!mZoomEnabled || ((ImageView) v).getDrawable() == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = v.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // Zoomed out below the minimum: back to the minimum around the drawable's centre.
            if (getScale() < mMinScale) {
                // Only a scale below the minimum is undone here; the library also animates a scale
                // above the maximum back down to the maximum.
                RectF rect = getDisplayRect();
                if (rect != null) {
                    setScale(mMinScale, rect.centerX(), rect.centerY(), true);
                }
            }
        }
        boolean handled = mScaleDetector.onTouchEvent(ev);
        handled |= mGestureDetector.onTouchEvent(ev);
        return handled;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            updateBaseMatrix(mImageView.getDrawable());
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mLongClickListener = listener;
    }

    public void setZoomTransitionDuration(int milliseconds) {
        mZoomDuration = milliseconds;
    }

    public boolean isZoomable() {
        return mZoomEnabled;
    }

    public void setZoomable(boolean zoomable) {
        mZoomEnabled = zoomable;
        update();
    }

    public ScaleType getScaleType() {
        return mScaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        // A null or MATRIX scale type is silently ignored here, while the library throws
        // IllegalStateException for MATRIX.
        if (scaleType != null && scaleType != ScaleType.MATRIX && scaleType != mScaleType) {
            mScaleType = scaleType;
            update();
        }
    }

    public Matrix getImageMatrix() {
        return mDrawMatrix;
    }

    public RectF getDisplayRect() {
        checkMatrixBounds();
        return getDisplayRect(getDrawMatrix());
    }

    public boolean setDisplayMatrix(Matrix finalMatrix) {
        if (finalMatrix == null) {
            throw new IllegalArgumentException("Matrix cannot be null");
        }
        if (mImageView.getDrawable() == null) {
            return false;
        }
        mSuppMatrix.set(finalMatrix);
        checkAndDisplayMatrix();
        return true;
    }

    public void getSuppMatrix(Matrix matrix) {
        matrix.set(mSuppMatrix);
    }

    public void setRotationBy(float degrees) {
        mSuppMatrix.postRotate(degrees % 360);
        checkAndDisplayMatrix();
    }

    public float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        float scaleX = mMatrixValues[Matrix.MSCALE_X];
        float skewY = mMatrixValues[Matrix.MSKEW_Y];
        return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
    }

    public void setScale(float scale) {
        setScale(scale, mImageView.getRight() / 2f, mImageView.getBottom() / 2f, false);
    }

    public void setScale(float scale, final float focalX, final float focalY, boolean animate) {
        // An out-of-range scale is clamped into min..max here, where the library throws
        // IllegalArgumentException instead.
        final float target = Math.max(mMinScale, Math.min(mMaxScale, scale));
        if (!animate) {
            mSuppMatrix.setScale(target, target, focalX, focalY);
            checkAndDisplayMatrix();
            return;
        }
        final float start = getScale();
        ValueAnimator animator = ValueAnimator.ofFloat(start, target).setDuration(mZoomDuration);
        animator.addUpdateListener(animation -> {
            float next = (Float) animation.getAnimatedValue();
            float factor = next / getScale();
            mSuppMatrix.postScale(factor, factor, focalX, focalY);
            checkAndDisplayMatrix();
        });
        animator.start();
    }

    /**
     * Fits the drawable to the view again (the scale type) and drops the user's zoom and pan.
     */
    public void update() {
        if (mZoomEnabled) {
            updateBaseMatrix(mImageView.getDrawable());
        } else {
            resetMatrix();
        }
    }

    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    private void setImageViewMatrix(Matrix matrix) {
        mImageView.setImageMatrix(matrix);
    }

    private void resetMatrix() {
        mSuppMatrix.reset();
        setRotationBy(mBaseRotation);
        setImageViewMatrix(getDrawMatrix());
        checkMatrixBounds();
    }

    private void checkAndDisplayMatrix() {
        if (checkMatrixBounds()) {
            setImageViewMatrix(getDrawMatrix());
        }
    }

    private RectF getDisplayRect(Matrix matrix) {
        Drawable d = mImageView.getDrawable();
        if (d == null) {
            return null;
        }
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    private boolean isAtHorizontalEdge(float distanceX) {
        RectF rect = getDisplayRect(getDrawMatrix());
        if (rect == null) {
            return true;
        }
        int viewWidth = getImageViewWidth();
        return rect.width() <= viewWidth + 1
                || (distanceX < 0 && rect.left >= -1)
                || (distanceX > 0 && rect.right <= viewWidth + 1);
    }

    /**
     * Keeps the drawable inside the view: centred on an axis where it is smaller than the view,
     * otherwise with no gap at either edge.
     */
    private boolean checkMatrixBounds() {
        RectF rect = getDisplayRect(getDrawMatrix());
        if (rect == null) {
            return false;
        }
        float height = rect.height();
        float width = rect.width();
        float deltaX = 0;
        float deltaY = 0;
        int viewHeight = getImageViewHeight();
        // A smaller axis is always centred here, while the library aligns it to the start or end
        // for FIT_START and FIT_END.
        if (height <= viewHeight) {
            deltaY = (viewHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }
        int viewWidth = getImageViewWidth();
        if (width <= viewWidth) {
            deltaX = (viewWidth - width) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
        }
        mSuppMatrix.postTranslate(deltaX, deltaY);
        return true;
    }

    private void updateBaseMatrix(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        final float viewWidth = getImageViewWidth();
        final float viewHeight = getImageViewHeight();
        final int drawableWidth = drawable.getIntrinsicWidth();
        final int drawableHeight = drawable.getIntrinsicHeight();
        mBaseMatrix.reset();
        final float widthScale = viewWidth / drawableWidth;
        final float heightScale = viewHeight / drawableHeight;
        if (mScaleType == ScaleType.CENTER) {
            mBaseMatrix.postTranslate((viewWidth - drawableWidth) / 2F, (viewHeight - drawableHeight) / 2F);
        } else if (mScaleType == ScaleType.CENTER_CROP) {
            float scale = Math.max(widthScale, heightScale);
            mBaseMatrix.postScale(scale, scale);
            mBaseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2F, (viewHeight - drawableHeight * scale) / 2F);
        } else if (mScaleType == ScaleType.CENTER_INSIDE) {
            float scale = Math.min(1.0f, Math.min(widthScale, heightScale));
            mBaseMatrix.postScale(scale, scale);
            mBaseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2F, (viewHeight - drawableHeight * scale) / 2F);
        } else {
            RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            Matrix.ScaleToFit fit;
            if (mScaleType == ScaleType.FIT_START) {
                fit = Matrix.ScaleToFit.START;
            } else if (mScaleType == ScaleType.FIT_END) {
                fit = Matrix.ScaleToFit.END;
            } else if (mScaleType == ScaleType.FIT_XY) {
                fit = Matrix.ScaleToFit.FILL;
            } else {
                fit = Matrix.ScaleToFit.CENTER;
            }
            mBaseMatrix.setRectToRect(src, dst, fit);
        }
        resetMatrix();
    }

    private int getImageViewWidth() {
        return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
    }

    private int getImageViewHeight() {
        return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
    }
}
