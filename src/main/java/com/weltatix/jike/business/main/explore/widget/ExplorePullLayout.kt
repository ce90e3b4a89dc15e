/*
 * A pull-down container for the explore screen: a swipeable card stack sits over a square layout,
 * and dragging down reveals a header toolbar from above. Interception decides when a mostly
 * vertical drag starts, onTouchEvent feeds clamped offsets to setPullOffset, and a release
 * animates the one shared ValueAnimator to fully open (header height) or closed. pullOffset is the
 * shared state read by interception, release and collapse, and setPullOffset moves cards, square,
 * buttons, mask and header together. onSizeChanged derives paddings and the button margin from
 * screen metrics, and setData fills header, square and cards, adding a fallback card when there
 * are none.
 */
package com.weltatix.jike.business.main.explore.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.main.explore.ExploreCardAdapter
import com.weltatix.jike.business.main.explore.cardstackview.CardStackLayoutManager
import com.weltatix.jike.business.main.explore.cardstackview.CardStackView
import com.weltatix.jike.business.main.explore.cardstackview.RewindSetting
import com.weltatix.jike.business.main.explore.cardstackview.SimpleCardStackListener
import com.weltatix.jike.business.main.explore.cardstackview.StackPosition
import com.weltatix.jike.business.main.explore.cardstackview.SwipeCard
import com.weltatix.jike.business.main.explore.cardstackview.SwipeSetting
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.click.view.NightConstraintLayout
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.server.meta.explore.CalendarCard
import com.weltatix.jike.data.server.meta.explore.ExploreDataContainer
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R
import kotlin.math.abs
import kotlin.random.Random

class ExplorePullLayout @JvmOverloads constructor(context: Context,
                                                  attrs: AttributeSet? = null,
                                                  defStyleAttr: Int = 0) : NightConstraintLayout(context, attrs, defStyleAttr) {
    @BindView(R.id.layHeader)
    lateinit var layHeader: ExploreToolbarLayout
    @BindView(R.id.laySquare)
    lateinit var laySquare: ExploreSquareLayout
    @BindView(R.id.cardRecyclerView)
    lateinit var cardRecyclerView: CardStackView
    @BindView(R.id.maskView)
    lateinit var maskView: View
    @BindView(R.id.fabPrev)
    lateinit var fabPrev: ExploreFAB
    @BindView(R.id.fabNext)
    lateinit var fabNext: ExploreFAB
    @BindView(R.id.fabTools)
    lateinit var fabTools: ExploreFAB

    private lateinit var cardLayoutManager: CardStackLayoutManager
    private var isDragging = false
    private lateinit var cardAdapter: ExploreCardAdapter

    /**
     * Half the system slop, so a pull is recognised sooner than a normal scroll; releasePull also
     * uses it as the snap tolerance.
     */
    private val touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop / 2
    /**
     * Share of screen height given to the card area when onSizeChanged works out bottomGap.
     */
    private val pullRatio = 0.68f
    /**
     * pullOffset at the moment a drag starts; clampPull adds the finger delta to it, and
     * releasePull uses it to tell an opening gesture from a closing one.
     */
    private var pullStartOffset = 0f
    /**
     * Stays 0 until the first onSizeChanged.
     */
    private var bottomGap = 0
    /**
     * Card content area inside the stack's padding, in the stack's own coordinates.
     */
    private val cardPaddingRect = RectF()
    private val downPoint = PointF()
    /**
     * 0 when closed, pullDistance when fully open.
     */
    private var pullOffset = 0f

    private var pullAnimator = ValueAnimator()
    private val pullDistance: Float
        get() = layHeader.height.toFloat()

    private val fabs: List<ExploreFAB>

    /**
     * True only at full extent, so a partly dragged header counts as closed; the > 0 check keeps
     * it false while the header height is still 0.
     */
    private fun isPulledOpen(): Boolean = pullOffset > 0 && pullOffset >= pullDistance

    init {
        pullAnimator.duration = 300
        pullAnimator.interpolator = AccelerateInterpolator()
        pullAnimator.addUpdateListener {
            val value = it.animatedValue as Float
            setPullOffset(value)
        }
        pullAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            // The mask stops taking taps while animating, so a tap cannot start another collapse
            // mid-animation.
            override fun onAnimationStart(animation: Animator) {
                maskView.isClickable = false
            }

        })
        pullAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            // Once settled, the mask is tappable only when open, so a tap on it collapses; when
            // closed, the 6dp elevation dropped by beginDrag or expandPull is restored.
            override fun onAnimationEnd(animation: Animator) {
                maskView.isClickable = isPulledOpen()
                if (isPulledOpen()) {
                    layHeader.reportImpressions()
                } else {
                    val shadowElevation = context.dip(6).toFloat()
                    cardRecyclerView.translationZ = shadowElevation
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }

        })
        // Inflate before binding so the views exist; fabs is built after binding because the bound
        // properties are lateinit.
        View.inflate(context, R.layout.layout_explore, this)
        ButterKnife.bind(this)

        RxView.clicks(maskView)
                .subscribe { collapseIfOpen() }
        maskView.isClickable = false

        fabs = listOf(fabPrev, fabTools, fabNext)
        initCardStack()
        bindFabActions()
    }

    /**
     * Example: screen height 2000, h 1900, action bar 150, button height 150: pullHeight 1360,
     * bottomOffset 100, bottomGap (2000-150-1360-150-100)/3 = 80, so top padding is status bar
     * plus 80 and bottom padding 150+160 = 310.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val pullHeight = (DisplayUtil.screenHeight * pullRatio).toInt()
        val bottomOffset = DisplayUtil.screenHeight - h
        val fabH = fabPrev.measuredHeight
        bottomGap = (DisplayUtil.screenHeight - DisplayUtil.actionBarSize - pullHeight - fabH - bottomOffset) / 3

        val topPadding = DisplayUtil.statusBarHeight + bottomGap
        val bottomPadding = fabH + 2 * bottomGap
        cardRecyclerView.setPadding(cardRecyclerView.paddingLeft, topPadding, cardRecyclerView.paddingRight, bottomPadding)
        cardPaddingRect.set(cardRecyclerView.paddingLeft.toFloat(), cardRecyclerView.paddingTop.toFloat(),
                (cardRecyclerView.measuredWidth - cardRecyclerView.paddingRight).toFloat(),
                (cardRecyclerView.measuredHeight - cardRecyclerView.paddingBottom).toFloat())

        // The square gets the same vertical padding as the stack so its content lines up with the
        // cards.
        laySquare.setPadding(laySquare.paddingLeft, cardRecyclerView.paddingTop, laySquare.paddingRight, cardRecyclerView.paddingBottom)

        // Only fabPrev's bottom margin is set here.
        val fabLp = fabPrev.layoutParams as ViewGroup.MarginLayoutParams
        fabLp.bottomMargin = bottomGap
        fabPrev.layoutParams = fabLp
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // While animating, every event is taken and then swallowed by onTouchEvent, so children
        // cannot react mid-animation.
        if (pullAnimator.isRunning) return true
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downPoint.set(ev.x, ev.y)
                isDragging = false
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isDragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.x - downPoint.x
                val dy = ev.y - downPoint.y
                // When open, a drag counts only if it began below the header's visible edge and
                // moved past the slop in any direction; when closed, it must go down past the slop
                // with little sideways motion. With slop 8, dx 3 and dy 12 starts a pull, while dx
                // 10 leaves the gesture to the card stack for swiping.
                isDragging = if (isPulledOpen()) {
                    downPoint.y > pullOffset && (abs(dx) > touchSlop || abs(dy) > touchSlop)
                } else abs(dx) < touchSlop && dy > touchSlop
                // After this returns true, later events go to onTouchEvent, so beginDrag runs once
                // per gesture.
                if (isDragging) beginDrag()
            }
        }
        return isDragging
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (pullAnimator.isRunning) return true
        return if (isDragging) {
            when (event.actionMasked) {
                // Distance is measured from the down point, not from where interception began.
                MotionEvent.ACTION_MOVE -> setPullOffset(clampPull(event.y - downPoint.y))
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    isDragging = false
                    releasePull()
                }
            }
            true
        } else super.onTouchEvent(event)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the animator from moving views once the layout is detached.
        cancelPullAnimation()
    }

    private fun beginDrag() {
        pullStartOffset = pullOffset
        // Elevation is removed while the cards move; the end listener puts it back only when the
        // pull settles closed.
        cardRecyclerView.translationZ = 0f
    }

    /**
     * With pullDistance 300 and a start of 0, dy 500 gives 300 and dy -50 gives 0.
     */
    private fun clampPull(dy: Float): Float {
        return (pullStartOffset + dy).coerceIn(0f, pullDistance)
    }

    private fun setPullOffset(offset: Float) {
        pullOffset = offset
        // Example: pullDistance 300, bottomGap 80, offset 150 gives progress 0.5 and shift 110,
        // while the header sits at -150 and the mask at 150 with alpha 0.5; the cards travel
        // bottomGap less than the header.
        val progress = offset / pullDistance
        val shift = (pullDistance - bottomGap) * progress
        cardRecyclerView.translationY = shift
        laySquare.translationY = shift
        fabs.forEach { it.translationY = shift }
        maskView.translationY = offset
        maskView.alpha = progress
        layHeader.translationY = -pullDistance + offset
    }

    /**
     * Starts from the current offset, so an interrupted drag or animation continues without a
     * jump.
     */
    private fun animatePullTo(target: Float) {
        cancelPullAnimation()
        pullAnimator.setFloatValues(pullOffset, target)
        pullAnimator.start()
    }

    private fun cancelPullAnimation() {
        if (pullAnimator.isRunning) {
            pullAnimator.cancel()
        }
    }

    /**
     * From open, it stays open only if released within the slop of full height, so any real upward
     * drag closes it; from closed, it opens once past a third. With pullDistance 300, a release at
     * 120 from closed opens.
     */
    private fun releasePull() {
        val shouldExpand = if (pullStartOffset > 0) {
            pullDistance - pullOffset < touchSlop
        } else pullOffset > pullDistance / 3
        animatePullTo(if (shouldExpand) pullDistance else 0f)
    }

    /**
     * Returns true when the call counts as handled: during a drag, or when a collapse starts.
     */
    fun collapseIfOpen(): Boolean {
        if (isDragging) return true
        return if (isPulledOpen()) {
            animatePullTo(0f)
            true
        } else false
    }

    /**
     * Elevation is dropped before opening, as beginDrag does for manual pulls.
     */
    private fun expandPull() {
        cardRecyclerView.translationZ = 0f
        animatePullTo(pullDistance)
    }

    /**
     * Brings the stack back if the last swipe hid it, then resets it.
     */
    private fun showCards() {
        if (cardRecyclerView.visibility == View.GONE) {
            cardRecyclerView.visibility = View.VISIBLE
            laySquare.hideContent()
        }
        cardRecyclerView.reset()
    }

    private fun initCardStack() {
        cardAdapter = ExploreCardAdapter()
        val listener = object : SimpleCardStackListener() {
            override fun onCardSwiped(direction: SwipeCard, isManual: Boolean) {
                // topPosition equal to itemCount means every card is swiped away, so the stack is
                // hidden and the square fully shown.
                if (cardLayoutManager.topPosition == cardLayoutManager.itemCount) {
                    cardRecyclerView.visibility = View.GONE
                    laySquare.setContentAlpha(1f)
                }
                if (isManual) {
                    val track = PageTrack.of("daily_cards_button", getPageName())
                    ServiceHub.statService.trackAction("scroll", track)
                }
            }

            override fun onCardDragging(direction: Int, ratio: Int, offset: Float) {
                // On the last card, the drag offset fades the square's content in.
                if (cardLayoutManager.topPosition == cardLayoutManager.itemCount - 1) {
                    laySquare.setContentAlpha(offset)
                }
            }

            // Prev is disabled on the first card, next on the last.
            override fun onCardPositionChanged(position: Int) {
                fabPrev.isEnabled = position > 0
                fabNext.isEnabled = position < cardLayoutManager.itemCount - 1
            }
        }
        cardLayoutManager = CardStackLayoutManager().apply {
            setVisibleCount(2)
            setMaxDegree(30f)
            setSwipeThreshold(1f)
            setDirections(SwipeCard.HORIZONTAL)
            setStackPosition(StackPosition.TopRight)
            setOverlayInterpolator(0.1f)
        }
        cardRecyclerView.listener = listener
        cardRecyclerView.layoutManager = cardLayoutManager
        cardRecyclerView.adapter = cardAdapter
    }

    private fun bindFabActions() {
        fabPrev.isEnabled = false
        fabNext.isEnabled = false
        RxView.clicks(fabPrev)
                .subscribe {
                    ServiceHub.statService.trackEvent(PageTrack.of("daily_cards_button", getPageName())
                            .addParam("type" to "previous"))
                    // Rewinding from the empty state needs the hidden stack visible again.
                    if (cardLayoutManager.topPosition == cardLayoutManager.itemCount) {
                        cardRecyclerView.visibility = View.VISIBLE
                    }
                    val setting = RewindSetting.Builder()
                            .setDuration(300)
                            .setInterpolator(DecelerateInterpolator()).build()
                    cardLayoutManager.setRewindAnimationSetting(setting)
                    cardRecyclerView.swipeBack()
                }
        // A long press on prev resets the stack.
        RxView.longClicks(fabPrev)
                .subscribe {
                    showCards()
                }
        RxView.clicks(fabNext)
                .subscribe {
                    ServiceHub.statService.trackEvent(PageTrack.of("daily_cards_button", getPageName())
                            .addParam("type" to "next"))
                    // Each programmatic swipe picks left or right at random.
                    val direction = if (Random.nextBoolean()) SwipeCard.Left else SwipeCard.Right
                    val setting = SwipeSetting.Builder()
                            .setDirection(direction)
                            .setDuration(300)
                            .setInterpolator(AccelerateInterpolator())
                            .build()
                    cardLayoutManager.setSwipeAnimationSetting(setting)
                    cardRecyclerView.swipeNext()
                }
        RxView.clicks(fabTools)
                .subscribe {
                    ServiceHub.statService.trackEvent(PageTrack.of("daily_cards_button", getPageName())
                            .addParam("type" to "pull_down"))
                    expandPull()
                }
    }

    private fun getPageName(): String {
        return ServiceHub.statService.getViewName(this)
    }

    fun setData(dataContainer: ExploreDataContainer) {
        val posters = dataContainer.posters
        laySquare.bindCards(posters)
        val toolbarItems = dataContainer.toolbarItems
        layHeader.setItems(toolbarItems)
        // Position resets before new data, so the stack starts at the first card.
        cardLayoutManager.resetPosition()
        // Adds to the caller's list, so the stack always has at least one card.
        if (dataContainer.cards.isEmpty()) {
            dataContainer.cards.add(CalendarCard.fallback())
        }
        // Copied into a list of the adapter's item type.
        val data = ArrayList<ClientItem>()
        data.addAll(dataContainer.cards)
        cardAdapter.replaceData(data)
        showCards()
    }
}
