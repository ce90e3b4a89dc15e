/*
 * Provides the shared bottom-sheet frame for embedded comments. It inflates the panel into the
 * given container, wires the title, close button, input layout and sync checkbox into a
 * CommentPresenterOption, and passes touches to a SwipeController. Subclasses must assign
 * recyclerView, adapterPresenter and inputPresenter in their initView override and implement the
 * margin methods behind scrollBy and scrollTo. onResumed and onPaused track visibility, so a
 * refresh requested while hidden runs on the next resume. Closing by swipe or button finishes the
 * hosting activity, while dismiss collapses the sheet and detaches it.
 */
package com.weltatix.jike.business.comment.ui.embedded

import com.weltatix.jike.core.util.ContextUtils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.comment.ui.presenter.CommentHost
import com.weltatix.jike.business.comment.ui.presenter.CommentInputPresenter
import com.weltatix.jike.business.comment.ui.presenter.CommentListHost
import com.weltatix.jike.business.comment.ui.presenter.CommentListPresenter
import com.weltatix.jike.business.comment.ui.presenter.CommentPresenterOption
import com.weltatix.jike.business.comment.ui.presenter.CommentPublisher
import com.weltatix.jike.business.comment.ui.widget.BaseCommentListLayout
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.view.widget.InterceptConstraintLayout
import com.weltatix.jike.view.widget.input.InputLayout
import com.weltatix.jike.view.widget.swipe.ShadowHelper
import com.weltatix.jike.view.widget.swipe.SwipeController
import com.weltatix.jike.view.widget.swipe.SwipeTarget
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R

abstract class BottomCommentPopupBase(
    private val peekHeight: Int,
    private val container: FrameLayout,
    private val showCheckBox: Boolean
) : CommentListHost, CommentHost, CommentPublisher, SwipeTarget {

    protected lateinit var layRoot: InterceptConstraintLayout
    protected lateinit var layInput: InputLayout
    protected lateinit var layContainer: ViewGroup
    private lateinit var layTitle: View
    private lateinit var tvTitle: TextView
    private lateinit var ivClose: View
    private lateinit var cbSync: CheckBox
    protected lateinit var swipeController: SwipeController

    /**
     * These are declared here but assigned by the subclass's initView; reading one earlier, for
     * example via canSwipe or onCountChanged, throws UninitializedPropertyAccessException.
     */
    lateinit var recyclerView: BaseCommentListLayout
    lateinit var adapterPresenter: CommentListPresenter
    lateinit var inputPresenter: CommentInputPresenter

    /**
     * visible starts false, so a scroll request made before the first onResumed is deferred
     * through pendingScroll.
     */
    private var visible: Boolean = false
    private var pendingScroll: Boolean = false

    /**
     * Starts true; subclasses read it through isDeletable and change it with setDeletable.
     */
    private var deletable = true

    /**
     * This is built during base construction, before any initView runs, so initView can use it.
     * The container's context must resolve to an RgGenericActivity, otherwise the as cast throws
     * here.
     */
    val presenter = CommentPresenterOption(ContextUtils.getActivity(container.context) as RgGenericActivity<*>)
        .disableSync()

    /**
     * initView reads this while the object is still under construction, so an override must not
     * depend on fields the subclass sets in its own constructor. The same holds for
     * titleBackground, where null keeps the layout's own background.
     */
    abstract val title: String
    open val titleBackground: Int?
        get() = null

    protected val isDeletable: Boolean
        get() = deletable

    override val headerOffset: Int
        get() = container.top

    override val maxHeight: Int
        get() = peekHeight

    /**
     * setBottomMargin only edits the layout params, so requestLayout is needed to move the panel.
     * Unlike scrollBy, no adjustBottomMargin step runs.
     */
    fun scrollTo(margin: Int) {
        setBottomMargin(margin)
        layRoot.requestLayout()
    }

    override val context: Context
        get() = container.context

    open fun initView() {
        val inflater = LayoutInflater.from(context)
        // Inflating with attachToRoot false returns the panel root itself, ready for the cast; it
        // is then added to the container explicitly.
        layRoot = inflater.inflate(R.layout.layout_bottom_popup_comment_list,
            container, false) as InterceptConstraintLayout
        container.addView(layRoot)
        layTitle = layRoot.findViewById(R.id.lay_title)
        tvTitle = layRoot.findViewById(R.id.tv_title)
        ivClose = layRoot.findViewById(R.id.iv_close)
        layInput = layRoot.findViewById(R.id.lay_input)
        layContainer = layRoot.findViewById(R.id.lay_container)
        cbSync = layRoot.findViewById(R.id.cb_sync_personal_update)

        // The panel is always maxHeight tall; updateHeight decides separately how tall the
        // container is.
        layRoot.layoutParams.height = maxHeight
        ShadowHelper.applyCardShadow(layRoot, layTitle)
        tvTitle.text = title
        titleBackground?.let {
            layRoot.findViewById<View>(R.id.lay_title_container).setBackgroundResource(it)
        }

        (layContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            bottomMargin = -context.dip(2)
        }
        // The close button and a released swipe both end in onSwipeRelease, which finishes the
        // activity.
        RxView.clicks(ivClose).subscribe { onSwipeRelease() }
        swipeController = SwipeController(this)
        // Every touch on the root goes to the swipe controller, and the root also asks the
        // controller whether to intercept its children's events.
        RxView.touches(layRoot).subscribe {
            swipeController.handleTouch(it)
        }
        layRoot.setOnInterceptListener { ev -> swipeController.shouldIntercept(ev) }

        presenter.inputLayout(layInput)

        // The checkbox is shown only when the constructor flag allows it, but it is registered
        // with the presenter either way.
        cbSync.visibility = if (showCheckBox) View.VISIBLE else View.GONE
        presenter.syncCheckBox(cbSync)
    }

    open fun isFullHeight(): Boolean {
        return false
    }

    private fun updateHeight() {
        // Full height pins the container to maxHeight; otherwise it wraps the panel. showPanel and
        // dismiss call this before their animation starts.
        container.layoutParams.height = if (isFullHeight()) maxHeight else ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun onSwipeRelease() {
        ContextUtils.finishActivity(context)
    }

    override fun scrollBy(delta: Int) {
        adjustBottomMargin(delta)
        layRoot.requestLayout()
    }

    override fun canSwipe(): Boolean {
        // canScrollVertically(-1) is true while the list can still scroll toward its top, that is,
        // while it is not at its start.
        return recyclerView.canScrollVertically(-1)
    }


    override fun onCountChanged(count: Int) {
        inputPresenter.selectComment(count)
    }

    abstract fun adjustBottomMargin(delta: Int)

    abstract fun setBottomMargin(bottomMargin: Int)

    protected fun scrollToLatestOrDefer() {
        // While the panel is hidden, the request is only remembered. A single flag covers any
        // number of requests, so three likes made while paused lead to at most one refresh on
        // resume.
        if (visible) {
            scrollToLatestIfNeeded()
        } else {
            pendingScroll = true
        }
    }

    private fun scrollToLatestIfNeeded() {
        // 刷新到最新的吐槽
        if (recyclerView.isNearTop) {
            recyclerView.refresh()
        }
    }

    open fun onResumed() {
        visible = true
        // The flag is cleared before the check, so a deferred request is used up even when
        // isNearTop is false and no refresh follows.
        if (pendingScroll) {
            pendingScroll = false
            scrollToLatestIfNeeded()
        }
    }

    open fun onPaused() {
        visible = false
    }

    fun scrollToTop() {
        recyclerView.setLoadPending()
    }

    fun showPanel() {
        updateHeight()
        swipeController.expand()
    }

    fun dismiss(endCallback: () -> Unit) {
        updateHeight()

        // When the collapse ends, the panel is detached first and then endCallback runs, so the
        // callback finds it already removed from the container.
        swipeController.collapse {
            removeFromContainer()
            endCallback()
        }
    }

    fun removeFromContainer() {
        container.removeView(layRoot)
    }

    open fun release() {
    }

    open fun setDeletable(deletable: Boolean) {
        // The base only stores the flag; overrides add side effects and must call super to keep
        // isDeletable current.
        this.deletable = deletable
    }
}
