/*
 * Animated like button made of four stacked children, drawn in the order they were added: a ring,
 * the selected heart, a shining burst, and the unselected heart on top. Icon sizes are read from
 * bitmaps at construction, and onLayout uses them to scale the heart and burst so both fit the
 * view's larger side. animateSelected runs timed value animators that swap the hearts, pop the
 * burst and expand a fading ring. The unselect path fades back and finishes with
 * setHasSelected(false), which snaps state without animation. The setIcon methods choose which
 * extras are visible.
 */
package com.weltatix.jike.view.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.weltatix.jike.core.click.view.DaImageView;
import com.weltatix.jike.core.function.DrawableBitmapTransformer;
import android.animation.AnimatorListenerAdapter;
import com.weltatix.jike.core.util.DrawableUtils;
import com.weltatix.jike.widget.animation.AnimatorUtils;

import io.belvinor.android.sdk.attr.DimensionKt;
import io.belvinor.android.sdk.attr.ResourcesKt;
import io.belvinor.jellow.R;

import kotlin.Unit;

public class FavorView extends ViewGroup {

    /**
     * Larger bitmap side of the unselected heart, in pixels.
     */
    private int iconSize;
    /**
     * Heart size plus burst size; the view's larger side is divided by this to get the layout
     * scale.
     */
    private float sizeSum;
    private int shiningSize;

    private DaImageView unselectedIcon;
    private ImageView selectedIcon;
    private ImageView shiningIcon;
    private RingView ringView;

    /**
     * Reused across calls; animateSelected clears its listeners each time, so a deferred unselect
     * from an earlier call is dropped.
     */
    private AnimatorSet selectAnimators;
    private ValueAnimator unselectAnimator;

    public FavorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    /**
     * 初始化 View
     */
    private void initViews(AttributeSet attrs) {
        unselectedIcon = new DaImageView(getContext());
        unselectedIcon.setImageResource(R.drawable.ic_messages_like_unselected);
        selectedIcon = new DaImageView(getContext());
        selectedIcon.setImageResource(R.drawable.ic_messages_like_selected);
        shiningIcon = new DaImageView(getContext());
        shiningIcon.setImageResource(R.drawable.ic_messages_like_selected_shining);
        ringView = new RingView(getContext());
        // Add order sets draw order, so the unselected heart covers the others until its alpha
        // drops.
        addView(ringView);
        addView(selectedIcon);
        addView(shiningIcon);
        addView(unselectedIcon);

        measureIcons();
        initAnimators();
    }

    /**
     * 测量 icon, 动画排版中会使用
     */
    private void measureIcons() {
        // Bitmaps are decoded only to read their dimensions and are recycled right away.
        Bitmap unselectedIconBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_messages_like_unselected);
        iconSize = Math.max(unselectedIconBitmap.getWidth(), unselectedIconBitmap.getHeight());
        Bitmap shiningIconBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_messages_like_selected_shining);
        shiningSize = Math.max(shiningIconBitmap.getWidth(), shiningIconBitmap.getHeight());
        unselectedIconBitmap.recycle();
        shiningIconBitmap.recycle();

        sizeSum = iconSize + shiningSize;
    }

    /**
     * 初始化动画
     */
    private void initAnimators() {
        selectAnimators = new AnimatorSet();
        unselectAnimator = ValueAnimator.ofFloat(0, 1);
    }

    /**
     * 未选中 icon
     */
    public void setIcons(Drawable unselected, Drawable selected, int color) {
        // Hides the burst and ring, leaving only the two hearts visible during the animations.
        tintIcon(unselected, color);
        selectedIcon.setImageDrawable(selected);
        shiningIcon.setVisibility(INVISIBLE);
        ringView.setVisibility(INVISIBLE);
    }

    /**
     * Shows the burst with the given image but keeps the ring hidden.
     */
    public void setAllIcons(Drawable unselected, Drawable selected, Drawable shining) {
        unselectedIcon.setImageDrawable(unselected);
        selectedIcon.setImageDrawable(selected);
        shiningIcon.setImageDrawable(shining);
        shiningIcon.setVisibility(VISIBLE);
        ringView.setVisibility(INVISIBLE);
    }

    /**
     * 若选中状态的icon使用原icon作为动画的基础，在选中状态是变成默认的状态
     * 若用户期望的默认icon作为动画基础，则直接调用setIcons
     */
    public void setIconWithTransform(DrawableBitmapTransformer<Drawable, Drawable> transform, int color) {
        // Transforms the default unselected drawable before tinting, resets the selected heart to
        // the default, and shows both burst and ring.
        tintIcon(transform.call(ContextCompat.getDrawable(getContext(), R.drawable.ic_messages_like_unselected)), color);
        selectedIcon.setImageResource(R.drawable.ic_messages_like_selected);
        shiningIcon.setVisibility(VISIBLE);
        ringView.setVisibility(VISIBLE);
    }

    private void tintIcon(Drawable unselected, int color) {
        unselectedIcon.setNeedImageShadow(false);
        // The tint is applied inside the action given to addNightAction, and color is a color
        // resource id resolved through ResourcesKt.color when that action runs.
        unselectedIcon.addNightAction(() -> setTintedIcon(unselected, color));
    }

    /**
     * Returns Unit.INSTANCE so it can serve as the body of the Kotlin-typed action built in
     * tintIcon.
     */
    private Unit setTintedIcon(Drawable unselected, int color) {
        unselectedIcon.setImageDrawable(DrawableUtils.tintDrawable(unselected, ResourcesKt.color(getContext(), color)));
        return Unit.INSTANCE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 测量 ViewGroup 中所有子View 的宽高
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int paddingX = getPaddingLeft() - getPaddingRight();
        int paddingY = getPaddingTop() - getPaddingBottom();

        // With iconSize 48, shiningSize 24 and a 72 px view, the scale is 1 and the heart is 48
        // px, centered in the view.
        int scaleSize = (int) (iconSize * getFavorScale());
        int left = (width - scaleSize) / 2;
        int top = (height - scaleSize) / 2;
        int right = left + scaleSize;
        int bottom = top + scaleSize;

        unselectedIcon.layout(left + paddingX, top + paddingY, right + paddingX, bottom + paddingY);
        selectedIcon.layout(left + paddingX, top + paddingY, right + paddingX, bottom + paddingY);

        // 光芒 icon 水平居中，竖直方向中心对齐心形顶部
        int shiningScaleSize = (int) (shiningSize * getFavorScale());
        // The burst is centered horizontally on the heart and placed with its center on the
        // heart's top edge, so a 24 px burst starts 12 px above it.
        int shiningLeft = (scaleSize - shiningScaleSize) / 2 + left;
        int shiningTop = top - shiningScaleSize / 2;
        shiningIcon.layout(shiningLeft + paddingX, shiningTop + paddingY, shiningLeft + shiningScaleSize + paddingX, shiningTop + shiningScaleSize + paddingY);

        // The ring box extends a quarter of the heart size on every side, so a 48 px heart gives a
        // 72 px ring box.
        int ringSize = scaleSize / 4;
        ringView.layout(left - ringSize + paddingX, top - ringSize + paddingY, right + ringSize + paddingX, bottom + ringSize + paddingY);
    }

    /**
     * Relies on the measured size, so it is meaningful only after measuring; sizeSum is set by
     * measureIcons in the constructor.
     */
    private float getFavorScale() {
        return Math.max(getMeasuredHeight(), getMeasuredWidth()) / sizeSum;
    }

    public void animateSelected(boolean selected) {
        selectAnimators.removeAllListeners();
        if (selected) {
            animateSelect();
        } else {
            if (selectAnimators.isRunning()) {
                // 进行中则等到结束再退回不选择
                selectAnimators.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animateUnselect();
                    }
                });
            } else {
                animateUnselect();
            }
        }
    }

    private void animateSelect() {
        // Timeline: from 0 to 50 ms the unselected heart shrinks to 0.8; from 50 ms the hearts
        // cross-fade for 200 ms, then the selected heart bounces 1.1, 0.9, 1 for 125 ms; the burst
        // pops over 350 ms from 50 ms; the ring runs 350 ms from 0.
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0, 1);
        scaleAnimator.addUpdateListener(this::onScaleUpdate);
        scaleAnimator.setDuration(50);
        scaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnimator.start();

        AnimatorSet selectSet = new AnimatorSet();
        ValueAnimator selectedAlphaAnimator = ValueAnimator.ofFloat(0, 1);
        selectedAlphaAnimator.addUpdateListener(this::onAlphaUpdate);
        selectedAlphaAnimator.setDuration(200);
        // Starts at 1.1 because the cross-fade step leaves the selected heart at that scale, so
        // there is no jump.
        ValueAnimator selectedScaleAnimator = ValueAnimator.ofFloat(1.1f, 0.9f, 1);
        selectedScaleAnimator.addUpdateListener(this::onSelectedScaleUpdate);
        selectedScaleAnimator.setDuration(125);
        selectSet.playSequentially(selectedAlphaAnimator, selectedScaleAnimator);
        selectSet.setStartDelay(50);
        selectSet.setInterpolator(new LinearInterpolator());
        selectSet.start();

        // The same value drives scale and alpha, so the burst overshoots to 1.1 before settling at
        // 1.
        ValueAnimator shiningAnimator = ValueAnimator.ofFloat(0, 1.1f, 1);
        shiningAnimator.addUpdateListener(this::onShiningUpdate);
        shiningAnimator.setDuration(350);
        shiningAnimator.setStartDelay(50);
        shiningAnimator.setInterpolator(new AccelerateInterpolator());
        shiningAnimator.start();

        ValueAnimator ringStrokeAnimator = ValueAnimator.ofFloat(0, 1);
        ringStrokeAnimator.addUpdateListener(this::onRingStrokeGrow);
        ringStrokeAnimator.setDuration(275);
        ValueAnimator ringStrokeWidthAnimator = ValueAnimator.ofFloat(0, 1);
        ringStrokeWidthAnimator.addUpdateListener(this::onRingStrokeShrink);
        ringStrokeWidthAnimator.setDuration(75);
        AnimatorSet ringStrokeAnimators = new AnimatorSet();
        // The stroke thickens for 275 ms and then thins to nothing for 75 ms, which together match
        // the 350 ms ring scale animator.
        ringStrokeAnimators.playSequentially(ringStrokeAnimator, ringStrokeWidthAnimator);
        ringStrokeAnimators.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Resets the ring before it grows, since setHasSelected and the previous fade
                // leave its alpha at 0.
                ringView.setScaleX(0);
                ringView.setScaleY(0);
                ringView.setAlpha(1);
            }
        });

        ValueAnimator ringAnimator = ValueAnimator.ofFloat(0, 1.2f);
        ringAnimator.addUpdateListener(this::onRingScaleUpdate);
        ringAnimator.setDuration(350);

        selectAnimators.playTogether(ringAnimator, ringStrokeAnimators);
        // An interpolator set on the AnimatorSet is applied to every child, replacing the
        // children's own curves.
        selectAnimators.setInterpolator(new AccelerateDecelerateInterpolator());
        selectAnimators.start();
    }

    private void onScaleUpdate(ValueAnimator animation) {
        float scale = animation.getAnimatedFraction();
        unselectedIcon.setScaleX(1 - 0.2f * scale);
        unselectedIcon.setScaleY(1 - 0.2f * scale);
    }

    private void onAlphaUpdate(ValueAnimator animation) {
        float scale = animation.getAnimatedFraction();
        // For fraction f, the unselected heart is gone by f = 1/3 and the selected heart is opaque
        // by f = 0.5; both grow from 0.8 to 1.1, and the unselected heart stops scaling once it is
        // invisible.
        unselectedIcon.setAlpha(Math.max(0, 1 - scale * 3));
        selectedIcon.setAlpha(Math.min(2 * scale, 1));
        float scale2 = 0.8f + 0.3f * scale;
        selectedIcon.setScaleX(scale2);
        selectedIcon.setScaleY(scale2);
        if (unselectedIcon.getAlpha() > 0) {
            unselectedIcon.setScaleX(scale2);
            unselectedIcon.setScaleY(scale2);
        }
    }

    private void onSelectedScaleUpdate(ValueAnimator animation) {
        selectedIcon.setScaleX((Float) animation.getAnimatedValue());
        selectedIcon.setScaleY((Float) animation.getAnimatedValue());
    }

    private void onShiningUpdate(ValueAnimator animation) {
        shiningIcon.setScaleX((Float) animation.getAnimatedValue());
        shiningIcon.setScaleY((Float) animation.getAnimatedValue());
        shiningIcon.setAlpha((Float) animation.getAnimatedValue());
    }

    private void onRingStrokeGrow(ValueAnimator animation) {
        // Changes only the paint width; the strokeWidth field stays as the peak value.
        ringView.setRingStrokeWidth(ringView.strokeWidth * animation.getAnimatedFraction());
    }

    private void onRingStrokeShrink(ValueAnimator animation) {
        ringView.setRingStrokeWidth(ringView.strokeWidth * (1f - animation.getAnimatedFraction()));
    }

    private void onRingScaleUpdate(ValueAnimator animation) {
        float scale = (float) animation.getAnimatedValue();
        ringView.setScaleX(scale);
        ringView.setScaleY(scale);

        // Fading begins once the scale reaches 0.8, at fraction 2/3, so alpha starts near 1/3 and
        // reaches 0 at the end.
        if (scale >= 0.8f) {
            ringView.setAlpha(Math.max(1f - animation.getAnimatedFraction(), 0));
        }
    }

    private void animateUnselect() {
        // Clears end listeners left by earlier calls before adding this call's listener.
        unselectAnimator.removeAllListeners();
        unselectAnimator.addUpdateListener(this::onUnselectUpdate);
        unselectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setHasSelected(false);
            }
        });
        unselectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        unselectAnimator.setDuration(200);
        unselectAnimator.start();
    }

    private void onUnselectUpdate(ValueAnimator animation) {
        // Over 200 ms the selected heart and burst fade out while the unselected heart fades in,
        // with both hearts growing from 0.8 to 1.
        shiningIcon.setAlpha(1 - animation.getAnimatedFraction());
        selectedIcon.setAlpha(1 - animation.getAnimatedFraction());
        unselectedIcon.setAlpha(animation.getAnimatedFraction());

        selectedIcon.setScaleX(0.8f + 0.2f * animation.getAnimatedFraction());
        selectedIcon.setScaleY(0.8f + 0.2f * animation.getAnimatedFraction());
        unselectedIcon.setScaleX(0.8f + 0.2f * animation.getAnimatedFraction());
        unselectedIcon.setScaleY(0.8f + 0.2f * animation.getAnimatedFraction());
    }

    /**
     * Snaps to a final state without animation; the ring is hidden in both cases.
     */
    public void setHasSelected(boolean selected) {
        if (selected) {
            selectedIcon.setAlpha(1f);
            shiningIcon.setAlpha(1f);
            unselectedIcon.setAlpha(0f);
            selectedIcon.setScaleX(1);
            selectedIcon.setScaleY(1);
        } else {
            selectedIcon.setAlpha(0f);
            shiningIcon.setAlpha(0f);
            unselectedIcon.setAlpha(1f);
            unselectedIcon.setScaleX(1);
            unselectedIcon.setScaleY(1);
        }
        ringView.setAlpha(0f);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AnimatorUtils.cancelAnimator(unselectAnimator, true);
        AnimatorUtils.cancelAnimator(selectAnimators, true);
    }

    class RingView extends View {
        private Paint paint;
        /**
         * Peak ring stroke, 2 dip converted to pixels; the paint width is animated between 0 and
         * this value.
         */
        public int strokeWidth = DimensionKt.dip(this, 2);

        public RingView(Context context) {
            super(context);
            initPaint();
        }

        private void initPaint() {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(ResourcesKt.color(getContext(), R.color.jike_red));
            paint.setStrokeWidth(strokeWidth);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int center_x = getWidth() / 2;
            int center_y = getHeight() / 2;
            // The radius is inset by the peak stroke, so the stroke, which is centered on the
            // circle path, stays inside the bounds.
            int radius = Math.min(getWidth() / 2, getHeight() / 2) - strokeWidth;

            canvas.drawCircle(center_x, center_y, radius, paint);
        }

        public void setRingStrokeWidth(float width) {
            paint.setStrokeWidth(width);
            invalidate();
        }
    }
}
