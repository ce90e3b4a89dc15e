/*
 * Shows one topic's detail screen: a header, a sliding panel of sections, an action bar and a
 * floating action view, all driven by one topic fetched by id. checkIntent reads the id, tracking
 * extras and every String-valued extra, which later become request parameters. setupContent builds
 * the presenters, wires the slide layout's offset and pull-to-refresh events to them, then starts
 * the first load. Each fetched topic is stored and bound to the floating view, and only the first
 * one sets up tips, cover and layout. The activity stays registered with the event bus from
 * onCreate to onDestroy.
 */
package com.weltatix.jike.business.main.ui.topicdetail

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import com.bumptech.glide.Priority
import com.bumptech.glide.request.target.Target
import com.weltatix.jike.business.guide.GuideShowCounter
import com.weltatix.jike.business.main.ui.topicdetail.widget.TopicFloatingActionView
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.event.UserUpdateEvent
import com.weltatix.jike.glide.ReadyCallback
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.TopicApi
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.ui.page.PageNameProvider
import com.weltatix.jike.view.callback.ConfirmCallback
import com.weltatix.jike.view.widget.ActionBarController
import io.belvinor.android.sdk.attr.disableTouch
import io.belvinor.android.sdk.attr.dimensionPixelSize
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.enableTouch
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.widget.slide.MinVerticalMarginFrameLayout
import io.belvinor.android.sdk.widget.slide.SlideLayout
import io.belvinor.jellow.R
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.Subject
import kotlinx.android.synthetic.main.activity_topic.layContainer
import org.greenrobot.eventbus.Subscribe

class TopicActivity : RgGenericActivity<Topic>() {

  companion object

  @BindView(R.id.lay_header)
  lateinit var layHeader: ViewGroup
  @BindView(R.id.lay_slider)
  lateinit var laySlider: MinVerticalMarginFrameLayout
  @BindView(R.id.lay_slide)
  lateinit var laySlide: SlideLayout
  @BindView(R.id.iv_bg)
  lateinit var ivBg: ImageView
  @BindView(R.id.floating_action_view)
  lateinit var layFloatingActionView: TopicFloatingActionView
  @BindView(R.id.action_bar_parent)
  lateinit var actionBarParent: ViewGroup
  @BindView(R.id.iv_shadow)
  lateinit var ivShadow: ImageView
  @BindView(R.id.lay_status_container)
  lateinit var layStatusContainer: FrameLayout
  /**
   * targetType picks behaviour elsewhere: "chat" and "plugin" hand targetIdentifier to the
   * floating view or header, and null or "tab" decide compact-header mode.
   */
  private var targetType: String? = null
  private var targetIdentifier: String? = null
  private var priors: String? = null

  /**
   * Stays null until the first successful fetch, which is how getTopicObs tells the first load
   * from later refreshes.
   */
  private var topic: Topic? = null
  private lateinit var actionBar: ActionBarController
  private lateinit var headerPresenter: TopicHeader
  private lateinit var sliderPresenter: TopicSliderPresenter
  private lateinit var statusHelper: TopicLoadingHolder
  private lateinit var actionButtonHelper: TopicActionButtonHelper
  private lateinit var sliderScrollTip: TopicScrollTip
  /**
   * Replaced on every refresh, then emitted and completed by the slider presenter's callback,
   * which is what lets a pending refresh finish.
   */
  private var refreshSubject: Subject<Any>? = null
  private var tipsHelper: TopicTipsHelper? = null
  /**
   * Holds every String-valued intent extra, including targetType and priors, and is passed to each
   * topic detail request.
   */
  private var extraParams = mapOf<String, String>()

  override fun getLayoutResId(): Int = R.layout.activity_topic

  override fun isStatusBarDarkText(): Boolean = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    EventBusHelper.register(this)
  }

  override fun setupToolbar(toolbar: Toolbar) {
    // do nothing
  }

  override fun onDestroy() {
    super.onDestroy()
    // headerPresenter is lateinit and is only assigned in setupContent.
    headerPresenter.unregister()
    EventBusHelper.unregister(this)
  }

  override fun checkIntent(intent: Intent): Boolean {
    // A missing id becomes "", which makes this check return false.
    topicId = Navigator.getIdExtra(intent) ?: ""
    refExtra = Navigator.getRefExtra(intent)
    refRemark = Navigator.getRefRemarkExtra(intent)
    isShareIntent = Navigator.isShareIntent(intent)
    disableCreatePostEntry = intent.getBooleanExtra("disable_create_post_entry", false)
    targetType = intent.getStringExtra("targetType")
    targetIdentifier = intent.getStringExtra("targetIdentifier")
    priors = intent.getStringExtra("priors")
    intent.extras?.let { extras ->
      extraParams = extras.keySet().mapNotNull { key -> extras[key]?.let { it as? String }?.let { key to it } }.toMap()
    }
    return topicId.isNotEmpty()
  }

  lateinit var topicId: String
  private var refExtra: String? = null
  private var refRemark: Any? = null
  private var isShareIntent = false
  private var disableCreatePostEntry = false
  lateinit var prefetcher: TopicPrefetch
  override fun setupContent() {
    super.setupContent()
    prefetcher = TopicPrefetch(this@TopicActivity, topicId, targetType, targetIdentifier, priors)

    // The header's minimum height is 4dp less than the status and action bar height, and the
    // slider's minimum top margin uses the same value, so the slider stops where the collapsed
    // header ends.
    val slop = this.dip(4)
    layHeader.minimumHeight = StatusBarUtils.getTotalBarHeight() - slop
    laySlider.setMinVerticalMargin(layHeader.minimumHeight)

    headerPresenter = TopicHeader(layHeader)
    // If no refresh is pending, refreshSubject is null and the callback does nothing.
    sliderPresenter = TopicSliderPresenter(laySlider,  priors) {
      refreshSubject?.let {
        it.onNext(Any())
        it.onComplete()
      }
    }
    sliderPresenter.setOnPageChangedListener {
      // tipsHelper is only created on the first topic load, so page changes before that are
      // ignored.
      tipsHelper?.onPagesChanged(it + 1)
    }
    sliderPresenter.setFullyOpenChecker { laySlide.isFullyOpen }
    sliderPresenter.setOnSliderCollapsed {
      laySlide.restoreSlide()
    }

    statusHelper = TopicLoadingHolder(layStatusContainer)

    laySlide.setOnSlideOffsetListener { _ -> sliderPresenter.onSlideOffset() }
    laySlide.setOnRefreshListener { _, justList ->
      refresh(justList)
    }
    // The slide layout starts offset by the full bar height, matching the action bar parent's
    // height set below.
    laySlide.setOffset(StatusBarUtils.getTotalBarHeight())

    setupActionBar()

    sliderScrollTip = TopicScrollTip(layHeader)

    loadTopic()
  }

  private fun setupActionBar() {
    val onDismissCallback = object : ConfirmCallback {
      // Dismissing from the action bar puts the screen back at its start: panel expanded, header
      // scrolled up, current slider page reset.
      override fun onDismiss() {
        laySlide.expand()
        headerPresenter.scrollToTop()
        sliderPresenter.resetCurrent()
      }
    }
    actionBar = ActionBarController(actionBarParent, onDismissCallback, true).apply {
      setImageColorFilter(this@TopicActivity.color(R.color.black_ar30))
      ivShadow.visibility = View.GONE
      actionButtonHelper = TopicActionButtonHelper(this@TopicActivity).also { helper ->
        setRightView(helper.actionBar)
      }
      actionBarParent.layoutParams.height = StatusBarUtils.getTotalBarHeight()
    }
  }

  private fun loadTopic() {
    // Errors are swallowed by the empty subscriber, and the user sees the state only through the
    // status holder: loading on subscribe, error on failure, hidden on the first topic.
    this.getTopicObs(topicId)
        .doOnSubscribe { statusHelper.showLoading() }
        .doOnError { statusHelper.showError() }
        .doOnNext { statusHelper.hide() }
        .bindLifecycle(this).subscribe({}, {})
  }

  private fun getTopicObs(topicId: String): Observable<Topic> {
    return TopicApi.getTopicDetail(topicId, extraParams)
        .doOnNext { this.refRemark?.let { remark -> it.refRemark = remark} }
        .doOnNext { topic ->
          topic.setPageName(sourcePageName, currentPageName)
          // Later fetches only rebind the floating view here; refresh reloads cover and bindings
          // itself through loadCover.
          val isFirstLoad = this.topic == null
          this.topic = topic
          layFloatingActionView.bindTopic(topic, if (this.targetType == "chat") this.targetIdentifier else null)
          if (isFirstLoad) {
            setupTips(topic)
            loadCover(topic)
            applyLayout(topic)
          }
        }
  }

  private fun applyLayout(topic: Topic) {
    // Share launches skip layout setup and the scroll tip; setupTips opens the share flow for them
    // instead.
    if (isShareIntent) {
      return
    }

    // In compact mode the panel is placed at the fitsHeaderHeight result and no tip is shown.
    // Otherwise the panel is scrolled and the tip may play.
    val showScrollTip = if (isCompactHeader(topic)) {
      laySlide.resetPosition(fitsHeaderHeight())
      false
    } else {
      laySlide.scrollBy()
      showScrollTip()
    }
    // When the tip plays, resetHeader runs only after its bounce animation ends, not here.
    if (!showScrollTip) {
      resetHeader()
    }

    // When the header reports it is shown, the action bar hides its title and the subscribe button
    // is kept off the action bar.
    TopicHeaderController(laySlide, headerPresenter) { show ->
      if (show) {
        actionBar.hideTitle()
      } else {
        actionBar.showTitle()
      }
      actionButtonHelper.canShowSubscribe = !show
    }
    headerPresenter.subscribeWhenReady(topic)
  }

  private fun fitsHeaderHeight() = headerPresenter.fitsHeight(visibleHeight())

  /**
   * Height left for the header once the slider's minimum visible strip is reserved, e.g. a 1600px
   * layout with a 200px dimension gives 1400px.
   */
  private fun visibleHeight() = laySlide.measuredHeight - this.dimensionPixelSize(R.dimen.topic_slider_min_visible_height)

  /**
   * Returns the result of GuideShowCounter.tryShow, capped at two shows under the key
   * topic_scroll_bar_tip, and returns false without consulting the counter when the header doesn't
   * fit.
   */
  private fun showScrollTip(): Boolean {
    if (fitsHeaderHeight()) {
      return object : GuideShowCounter(this) {
        override fun onShow() {
          // Touch and the action bar stay off for the whole sequence: wait 1000 ms, bounce 30dp,
          // reset the header, hide the tip, and only then restore alpha and touch.
          disableTouch()
          actionBar.setActionBarAlpha(0f)
          sliderScrollTip.resetTip()
          postDelayed({
            laySlide.bounce(this@TopicActivity.dip(30)) {
              resetHeader()
              sliderScrollTip.hideTip {
                actionBar.setActionBarAlpha(1f)
                enableTouch()
              }
            }
          }, 1000)
        }

        override fun getStorageKey() = "topic_scroll_bar_tip"

        override fun getMaxShowCount() = 2
      }.tryShow()
    }
    return false
  }

  private fun resetHeader() {
    headerPresenter.onDestroyView()
    sliderPresenter.collapseAll()
  }

  private fun setupTips(topic: Topic) {
    if (isShareIntent) {
      Navigator.shareTopic(this, topic, false)
    }

    tipsHelper = TopicTipsHelper(this, topic, layFloatingActionView, actionButtonHelper, layContainer)
    layFloatingActionView.disabled = disableCreatePostEntry

    // compactHeader 模式下 actionBar 先使用占位色
    if (isCompactHeader(topic)) {
      actionBar.setImageDrawable(ColorDrawable(this.color(R.color.image_placeholder)))
    }
  }

  private fun isCompactHeader(topic: Topic) = when (targetType) {
    // With no targetType, compact mode follows the topic's preferred section being "feed".
    null -> when (topic.preferSection()) {
      "feed" -> true
      else -> false
    }
    "tab" -> topic.activitySections.isNotEmpty() && DisplayUtil.screenHeight < this.dip(800)
    else -> false
  }

  private fun loadCover(topic: Topic) {
    // Loads the cover at its original size with 20dp rounded corners into ivBg, and once the
    // bitmap is ready the action bar switches from the placeholder to a drawable built on ivBg.
    RgGlideRequests.with(this)
        .asBitmap()
        .load(topic.preferMiddleUrl())
        // 获取原始大小
        .override(Target.SIZE_ORIGINAL)
        .withNoTransition()
        .priority(Priority.IMMEDIATE)
        .transform(RoundedCornerTransformation(this.dip(20)))
        .listenReady(object : ReadyCallback {
          override fun onReady() {
            actionBar.setImageDrawable(CoverImageDrawable(ivBg))
          }
        })
        .into(ivBg)
    // Every bind below is repeated on each full refresh, because refresh calls this method with
    // the new topic.
    actionBar.setTitle(topic.content)
    headerPresenter.bind(topic, if (targetType == "plugin") targetIdentifier else null)
    sliderPresenter.setTopic(topic)
    actionButtonHelper.bindTopic(topic)
    // detailPresenter may be null, and then no indicator is registered; otherwise each selected
    // tab's publish button is rebound to the floating view.
    sliderPresenter.detailPresenter?.registerIndicator { tab ->
      layFloatingActionView.bindPublishButton(tab.publishButton)
    }
  }

  override fun reloadContent() {
    refresh(false)
  }

  /**
   * The slider is reset before the new subject is stored, so only a callback after this point can
   * complete this refresh.
   */
  private fun refresh(justList: Boolean) {
    sliderPresenter.reset()

    val burst = io.reactivex.subjects.PublishSubject.create<Any>()
    refreshSubject = burst
    // A list-only refresh needs no network trigger; a full refresh refetches the topic and rebinds
    // the cover.
    val trigger = if (justList) {
      Observable.just(Any())
    } else {
      getTopicObs(topicId).doOnNext { loadCover(it) }
    }
    trigger
        // 与 refreshSubject 组合，只保留 trigger 的数据
        .zipWith(burst, BiFunction<Any, Any, Any> { t, _ -> t })
        .doOnNext { laySlide.finishRefresh() }
        .bindLifecycle(this)
        .subscribe()
  }

  override fun getParentPage(): PageNameProvider? {
    // The current fragment of the slider's detail presenter serves as the parent page, or null
    // when there is no detail presenter.
    return sliderPresenter.detailPresenter?.getCurrentFragment()
  }

  override fun hasStatusBarPadding(): Boolean = false

  @Subscribe
  fun onEvent(loginEvent: UserUpdateEvent) {
    // Content is reloaded only when the event reports changed as false.
    if (!loginEvent.changed) {
      reloadContent()
    }
  }
}
