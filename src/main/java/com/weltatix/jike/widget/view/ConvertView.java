/*
 * Frame layout that switches between two icon states in one of two ways, chosen once from the
 * draw_anim attribute. Without the attribute it hosts a centred child image view: convert sets its
 * image, then over 200 ms animates this view's alpha from 0.6 to 1 and its corner fill from
 * toState's colour to fromState's. With the attribute it draws tinted bitmaps itself: a 200 ms
 * animator moves the shared fraction field from 0 to 1 while onDraw fades or scales toBitmap out
 * and fromBitmap in. On both paths a new call first cancels the running animation with its
 * listeners removed.
 */
package com.weltatix.jike.widget.view;

import static io.belvinor.android.sdk.attr.ResourcesKt.color;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.weltatix.jike.core.click.view.DaImageView;
import com.weltatix.jike.core.click.view.NightFrameLayout;
import android.animation.AnimatorListenerAdapter;
import io.belvinor.jellow.R;
import com.weltatix.jike.widget.animation.AnimatorUtils;

import java.util.ArrayList;
import java.util.List;

public class ConvertView extends NightFrameLayout {

    /**
     * Sentinel compared by identity in convertBitmaps to mean "no target state"; all its fields
     * are zero.
     */
    private static final ConvertState DEFAULT_STATE = new ConvertState();

    /**
     * Values of the draw_anim attribute. The -1 read default marks an absent attribute and selects
     * the child image view path.
     */
    private static final int MODE_FADING = 0;
    private static final int MODE_SCAL = 1;

    private DaImageView imageView;
    private AnimatorSet animatorSet;
    /**
     * Shared by both paths. On the image path it holds the alpha; on the drawing path it holds the
     * progress, where 1 shows only fromBitmap.
     */
    private float fraction;

    private Bitmap fromBitmap;
    private Bitmap toBitmap;
    private ValueAnimator fractionAnimator;
    private int drawMode;
    private Paint paint;
    private Matrix matrix;
    private Xfermode xfermode;

    public ConvertView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConvertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ConvertView);
        drawMode = a.getInt(R.styleable.ConvertView_draw_anim, -1);
        a.recycle();

        if (drawMode != -1) {
            // A view group does not call onDraw while willNotDraw is set, so drawing is enabled
            // for the bitmap path.
            setWillNotDraw(false);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setFilterBitmap(false);
            matrix = new Matrix();
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
        } else {
            imageView = new DaImageView(getContext());
            setShadowEnabled(false);
            addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    public void setShadowEnabled(boolean isEnable) {
        if (imageView != null) {
            imageView.setNeedImageShadow(isEnable);
        }
    }

    public void setConvertResource(final ConvertState state) {
        convert(state, null);
    }

    public void convert(final ConvertState fromState, ConvertState toState) {
        if (this.drawMode != -1) {
            convertBitmaps(fromState, toState == null ? DEFAULT_STATE : toState);
            return;
        }
        imageView.setImageResource(fromState.resId);
        if (toState == null) {
            // Only a positive targetColor fills the corners, with drawableId passed as the corner
            // radius.
            if (fromState.targetColor > 0) {
                ViewDecorator.newCornerFill(fromState.targetColor)
                        .setRadius((float) fromState.drawableId)
                        .bind(this);
            }
            return;
        }
        if (animatorSet != null) {
            // Listeners are removed before cancelling so that the old set's cancel handler does
            // not reset alpha and background after this call.
            AnimatorUtils.cancelAnimator(animatorSet, true);
            animatorSet = null;
        }

        List<Animator> list = new ArrayList<>();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener((action) -> {
            // Maps progress to an alpha between 0.6 and 1. Halfway through, 0.5 × 0.4 + 0.6 gives
            // 0.8.
            fraction = action.getAnimatedFraction() * 0.4f + 0.6f;
            ConvertView.this.setAlpha(fraction);
        });
        list.add(animator);

        ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                color(getContext(), toState.targetColor),
                color(getContext(), fromState.targetColor));
        colorAnimator.addUpdateListener((action) ->
        {
            ViewDecorator.newCornerFillRes((int) action.getAnimatedValue())
                    .setRadius((float) fromState.drawableId)
                    .bind(this);
        });
        list.add(colorAnimator);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(list);
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.start();
        // On cancel the view is left fully opaque, with its background set to fromState's resolved
        // colour.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                ConvertView.this.setAlpha(1f);
                ConvertView.this.setBackgroundColor(color(getContext(), fromState.targetColor));
            }
        });
    }

    private void convertBitmaps(final ConvertState fromState, ConvertState toState) {
        if (fractionAnimator != null) {
            AnimatorUtils.cancelAnimator(fractionAnimator, true);
            fractionAnimator = null;
        }
        fromBitmap = fromState.renderTinted(getResources());
        // With no target, both fields point to one render and fraction is 1. onDraw then gives
        // toBitmap alpha 0 or scale 0, so only the from image shows.
        if (toState == DEFAULT_STATE) {
            toBitmap = fromBitmap;
            fraction = 1f;
            invalidate();
            return;
        }
        toBitmap = toState.renderTinted(getResources());
        fractionAnimator = ValueAnimator.ofFloat(0f, 1f);
        fractionAnimator.addUpdateListener(action -> {
            fraction = action.getAnimatedFraction();
            invalidate();
        });
        fractionAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // Clearing toBitmap makes onDraw return before drawing anything.
                toBitmap = null;
                fraction = 1f;
                invalidate();
            }
        });
        fractionAnimator.setDuration(200);
        fractionAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (toBitmap == null) {
            return;
        }

        // initialize paint
        paint.setXfermode(null);

        // draw to bitmap
        matrix.reset();
        if (drawMode == MODE_FADING) {
            // At fraction 0.25, toBitmap gets alpha (int)(255 × 0.75) = 191 and fromBitmap later
            // gets 63, so the two cross-fade.
            paint.setAlpha((int) (255 * (1 - fraction)));
        } else if (drawMode == MODE_SCAL) {
            // Scaling pivots on the bitmap centre before the padding translation, so the image
            // shrinks in place inside the padding.
            matrix.postScale(1 - fraction, 1 - fraction, toBitmap.getWidth() / 2, toBitmap.getHeight() / 2);
        }
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        canvas.drawBitmap(toBitmap, matrix, paint);

        if (fromBitmap == null) {
            return;
        }

        // draw from bitmap
        paint.setXfermode(xfermode);
        matrix.reset();
        if (drawMode == MODE_FADING) {
            paint.setAlpha((int) (255 * (fraction)));
        } else if (drawMode == MODE_SCAL) {
            matrix.postScale(fraction, fraction, fromBitmap.getWidth() / 2, fromBitmap.getHeight() / 2);
        }
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        canvas.drawBitmap(fromBitmap, matrix, paint);
    }

    /**
     * Describes one icon: a drawable resource, a tint for renderTinted, a colour for the image
     * path, and drawableId, which that path passes as the corner radius. The factory methods here
     * set only resId and tintColor.
     */
    public static class ConvertState {
        int resId;
        int tintColor;
        int targetColor;
        int drawableId;

        public static ConvertState of(int resId) {
            return new ConvertState(resId);
        }

        public static ConvertState of(int resId, int tintColor) {
            ConvertState state = new ConvertState(resId);
            state.tintColor = tintColor;
            return state;
        }

        private ConvertState() {
        }

        private ConvertState(int resId) {
            this.resId = resId;
        }

        /**
         * Decodes resId and repaints it with tintColor through SRC_ATOP, which recolours only
         * opaque pixels and keeps their alpha; a tintColor of 0 leaves the pixels unchanged. If
         * the copy cannot be allocated, the untinted decode is returned.
         */
        private Bitmap renderTinted(Resources res) {
            Bitmap src = BitmapFactory.decodeResource(res, resId);
            Bitmap dst = com.weltatix.jike.widget.animation.BitmapUtils.createBitmap(src.getWidth(), src.getHeight());
            if (dst == null) {
                return src;
            }
            Canvas c = new Canvas(dst);
            Paint paint = new Paint();
            paint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP));
            c.drawBitmap(src, 0, 0, paint);
            return dst;
        }
    }

}
