/*
 * A follow toggle button: a frame holding a centered text view whose text color and pill-shaped
 * background show whether the item is followed. Style resource ids are read once from XML
 * attributes at construction. setButtonText then switches state, either applying the background at
 * once or animating it. The attached flag makes the first change after construction, or after a
 * detach, skip the animation. getLoginEvents exposes clicks but drops them while an animation
 * runs. Subclasses can replace the outline decorator, turn animation off, or add views in
 * onInitView.
 */
package com.weltatix.jike.view.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.click.view.DaTextView
import com.weltatix.jike.core.click.view.NightFrameLayout
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.ui.presenter.FollowPresenter
import com.weltatix.jike.widget.animation.AnimatorUtils
import com.weltatix.jike.widget.animation.ViewAnimators
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.TouchFeedback
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.useAttrs
import io.belvinor.jellow.R
import io.reactivex.Observable

open class FollowButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : NightFrameLayout(context, attrs, defStyleAttr), FollowPresenter.FollowView {
    protected lateinit var tvContent: DaTextView
    private var animator: ValueAnimator? = null
    /**
     * These four fields hold color resource ids, not resolved colors. The background ids are
     * compared against R.color.transparent to pick the animation path.
     */
    private var textColorFollowed = 0
    private var textColorNotFollow = 0
    protected var bgColorFollowed = 0
    protected var bgColorNotFollow = 0

    val text: String
        get() = tvContent.text.toString()

    private var notFollowText: String? = null
    private var followedText: String? = null

    /**
     * Null until the first setButtonText, so that first call never returns early, and the two text
     * setters leave the display alone.
     */
    private var followed: Boolean? = null
    /**
     * Only the immediate path of setButtonText sets this to true, and onDetachedFromWindow clears
     * it; it does not track real window attachment.
     */
    private var attached: Boolean = false

    init {
        initFromAttributes(attrs)
    }

    private fun initFromAttributes(attrs: AttributeSet?) {
        var textSize = 0
        var noTouchFeedback = false
        // Styleable entries are read by index. textSize is a dimen resource id, resolved to pixels
        // below, which is why COMPLEX_UNIT_PX is used.
        useAttrs(attrs, io.belvinor.jellow.R.styleable.FollowButton) {
            textSize = getResourceId(5, R.dimen.text_13)
            noTouchFeedback = getBoolean(2, false)
            textColorFollowed = getResourceId(3, R.color.jike_text_light_gray)
            textColorNotFollow = getResourceId(4, R.color.white)
            bgColorFollowed = getResourceId(0, R.color.transparent)
            bgColorNotFollow = getResourceId(1, R.color.jike_blue)
        }
        tvContent = DaTextView(context)
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResUtil.getDimensionPixelSize(textSize).toFloat())
        tvContent.setTextColor(context.color(textColorNotFollow))
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.CENTER
        addView(tvContent, lp)
        minimumWidth = context.dip(56f)
        if (!noTouchFeedback) {
            TouchFeedback.attachTouchFeedback(this, ScaleTouchFeedback())
        }
        // Runs inside this constructor, so an override runs before the subclass's own property
        // initializers.
        onInitView()
    }

    /**
     * 设置按钮文案
     */
    override fun setButtonText(content: String, followed: Boolean) {
        // A repeated state returns here even if content differs; use setNotFollowText or
        // setFollowedText to change the text for the current state.
        if (followed == this.followed) {
            return
        }
        this.followed = followed
        tvContent.setTextColorRes(if (followed) textColorFollowed else textColorNotFollow)
        // startColor is the new state's background and endColor the old one's. With the defaults,
        // following gives start transparent and end jike_blue.
        val startColor = if (followed) bgColorFollowed else bgColorNotFollow
        val endColor = if (followed) bgColorNotFollow else bgColorFollowed

        val startTransparent = startColor == R.color.transparent
        val endTransparent = endColor == R.color.transparent
        // Immediate path. If the new background is transparent, a gray stroke outline is bound
        // instead of a fill; otherwise a pill fill in the new color is bound.
        if (!attached || isAnimationDisabled() || startTransparent && endTransparent) {
            attached = true
            tvContent.text = content
            if (startTransparent) {
                applyHideDecorator()
            } else {
                createDecorator(followed).bind(this)
            }
            return
        }

        val initializer = DecoratorInitializer(this)
        // Exactly one transparent side means fadeAnimator with the opaque color. Two opaque colors
        // mean colorAnimator between them. The both-transparent case already returned above.
        val animator = if (startTransparent != endTransparent) {
            ViewAnimators.fadeAnimator(context, endTransparent, if (!endTransparent) endColor else startColor, ColorDecorateAction(initializer))
        } else {
            ViewAnimators.colorAnimator(context, endColor, startColor, BackgroundDecorateAction(initializer))
        }
        // When the new state has no fill, the outline is swapped in only once the animation ends.
        if (startTransparent) {
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    applyHideDecorator()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
        }
        animator.start()
        // Kept so click filtering and detach can see whether it is still running.
        this.animator = animator
        tvContent.text = content
    }

    /**
     * Shared by both decorate actions: it sets the same Int.MAX_VALUE radius that createDecorator
     * uses on the given builder and binds the result to the button.
     */
    private class DecoratorInitializer(private val button: FollowButton) : (ViewDecorator.CornerBuilder) -> Unit {
        override fun invoke(decoratorBuilder: ViewDecorator.CornerBuilder) {
            applyTo(decoratorBuilder)
        }

        fun applyTo(decoratorBuilder: ViewDecorator.CornerBuilder) {
            decoratorBuilder.setRadiusRes(Int.MAX_VALUE)
                    .bind(button)
        }
    }

    /**
     * Identical to BackgroundDecorateAction; the two types only separate the fade path from the
     * color path.
     */
    private class ColorDecorateAction(private val initializer: DecoratorInitializer) : (ViewDecorator.CornerBuilder) -> Unit {
        override fun invoke(builder: ViewDecorator.CornerBuilder) {
            apply(builder)
        }

        fun apply(builder: ViewDecorator.CornerBuilder) {
            initializer.applyTo(builder)
        }
    }

    private class BackgroundDecorateAction(private val initializer: DecoratorInitializer) : (ViewDecorator.CornerBuilder) -> Unit {
        override fun invoke(builder: ViewDecorator.CornerBuilder) {
            apply(builder)
        }

        fun apply(builder: ViewDecorator.CornerBuilder) {
            initializer.applyTo(builder)
        }
    }

    private fun applyHideDecorator() {
        createDividerDecorator().bind(this)
    }

    override fun getLoginEvents(): Observable<Any> {
        return RxView.clicks(this)
                .filter {
                    // Clicks pass when no animation was ever started or the last one has finished.
                    animator == null || !animator!!.isRunning
                }
    }

    override fun getFollowText(): String {
        // Without a custom text, the string resource is used.
        return notFollowText ?: context.getString(R.string.follow)
    }

    override fun getFollowedText(): String {
        return followedText ?: context.getString(R.string.followed)
    }

    fun setNotFollowText(notFollowText: String) {
        this.notFollowText = notFollowText
        // Only refreshes the shown text when the button currently shows the not-followed state.
        if (followed == false) {
            tvContent.text = notFollowText
        }
    }

    fun setFollowedText(followedText: String) {
        this.followedText = followedText
        if (followed == true) {
            tvContent.text = followedText
        }
    }

    private fun createDecorator(followed: Boolean): ViewDecorator.ViewBinder {
        return ViewDecorator.newCornerFill(
                if (followed) bgColorFollowed else bgColorNotFollow)
                .setRadiusRes(Int.MAX_VALUE)
    }

    /**
     * Default outline used whenever the new state's background is transparent.
     */
    protected open fun createDividerDecorator(): ViewDecorator.ViewBinder {
        return ViewDecorator
                .newStroke(R.color.jike_divider_gray)
                .setCornerRadiusRes(Int.MAX_VALUE)
    }

    /**
     * Returning true makes every state change immediate.
     */
    protected open fun isAnimationDisabled(): Boolean {
        return false
    }

    protected open fun onInitView() {

    }

    override fun getDefaultPageName(): String {
        // Empty when the context does not resolve to a RgGenericActivity.
        return (ContextUtils.getActivity(context) as? RgGenericActivity<*>)?.currentPageName ?: ""
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.let {
            // Stops a running background animation when the view leaves the window.
            AnimatorUtils.endAnimator(it, false)
        }

        // The next state change after reattaching is applied without animation.
        attached = false
    }
}
