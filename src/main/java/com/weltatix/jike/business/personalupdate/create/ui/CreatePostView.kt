/*
 * Builds the compose-a-post screen and serves as the view half of a presenter pair. init binds the
 * widgets from the activity layout, wires the toolbar send button, the tip banner and the
 * add-content menu, then starts the presenter. The presenter reaches each area (text input, topic,
 * images, video, link, place, question, anonymous box) through small adapter objects from the
 * get…View methods, which expose widget state and RxJava streams. Shared PublishSubjects carry
 * image-list changes and add-picture or add-link requests from widget callbacks into those
 * streams. setPresenter must be called before init, because init and the lifecycle callbacks call
 * the presenter.
 */
package com.weltatix.jike.business.personalupdate.create.ui

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.personalupdate.create.ui.widget.CreatePersonalUpdateLayout
import com.weltatix.jike.business.personalupdate.create.ui.widget.LinkReferLayout
import com.weltatix.jike.business.personalupdate.create.ui.widget.PoiPickerLayout
import com.weltatix.jike.business.personalupdate.create.ui.widget.TopicPickerLayout
import com.weltatix.jike.business.personalupdate.create.ui.widget.VideoPickerLayout
import com.weltatix.jike.business.personalupdate.create.ui.widget.imagepick.ImagePickerRvLayout
import com.weltatix.jike.business.personalupdate.domain.QuestionPreviewData
import com.weltatix.jike.business.personalupdate.domain.SendingPicture
import com.weltatix.jike.business.personalupdate.domain.SendingVideo
import com.weltatix.jike.business.personalupdate.domain.VideoMeta
import com.weltatix.jike.business.question.ui.widget.QuestionPreviewLayout
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.util.PermissionUtil
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.core.toast.DialogManager
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.data.server.meta.LinkInfo
import com.weltatix.jike.data.server.meta.Poi
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.view.widget.ViewAnimUtils
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class CreatePostView(private val activity: RgGenericActivity<*>) : PersonalUpdateCreateView {
    /**
     * Hot subject carrying picture-pick requests; a request emitted before the presenter
     * subscribes through addPicObservable is not replayed.
     */
    val addPicSubject: PublishSubject<Boolean> = PublishSubject.create()
    /**
     * Only the fact of an emission matters; the bare Any payload is discarded when
     * addLinkObservable maps it to the activity.
     */
    val addLinkSubject: PublishSubject<Any> = PublishSubject.create()
    /**
     * Relays every list the image picker reports, empty lists included; imagesObservable hands out
     * this same subject.
     */
    private val imagePathSubject: PublishSubject<List<String>> = PublishSubject.create()
    /**
     * Holds the same activity as the constructor parameter and backs getActivity and therefore
     * context.
     */
    private val activityRef: RgGenericActivity<*> = activity
    /**
     * A single shared instance, so removeCallbacks in showTip and hideTip can cancel an auto-hide
     * that was posted earlier.
     */
    private val hideTipRunnable: Runnable = Runnable { hideTip() }

    @BindView(R.id.layMain)
    lateinit var layMain: View
    @BindView(R.id.layCreatePu)
    lateinit var layCreatePu: CreatePersonalUpdateLayout
    @BindView(R.id.layQuestionPreview)
    lateinit var layQuestionPreview: QuestionPreviewLayout
    @BindView(R.id.layImageRvPicker)
    lateinit var layImageRvPicker: ImagePickerRvLayout
    @BindView(R.id.layLinkRefer)
    lateinit var layLinkRefer: LinkReferLayout
    @BindView(R.id.layTopicPicker)
    lateinit var layTopicPicker: TopicPickerLayout
    @BindView(R.id.layPoiPicker)
    lateinit var layPoiPicker: PoiPickerLayout
    //匿名发动态
    @BindView(R.id.cbHidePersonalUpdates)
    lateinit var cbHidePersonalUpdates: CheckBox
    @BindView(R.id.layVideoPicker)
    lateinit var layVideoPicker: VideoPickerLayout
    @BindView(R.id.layAddExtra)
    lateinit var layAddExtra: View
    @BindView(R.id.layTip)
    lateinit var layTip: View
    @BindView(R.id.tvTip)
    lateinit var tvTip: TextView
    @BindView(R.id.ivCloseTip)
    lateinit var ivCloseTip: View

    /**
     * Set through setPresenter; init, the lifecycle callbacks and several listeners assume it is
     * already assigned.
     */
    private lateinit var presenter: CreatePostBinder
    /**
     * Resolves to the same activity that lifecycleOwner returns.
     */
    override val context: Context
        get() = getActivity()

    override val lifecycleOwner: LifecycleOwner
        get() = activity
    override val pageName: String
        get() = activity.currentPageName
    override val addExtraView: View
        get() = layAddExtra

    override fun setPresenter(presenter: CreatePostBinder) {
        this.presenter = presenter
    }

    fun getActivity(): RgGenericActivity<*> = activityRef

    override fun init() {
        // Binding has to come first, since every step below reads the bound views.
        ButterKnife.bind(this, activity)
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        layCreatePu.setupSend(toolbar)
        StatusBarUtils.setContentTopMargin(layMain)
        bindTip()
        bindLinkAndImages()
        // Started only after all listeners are wired, so whatever the presenter pushes or
        // subscribes to at start meets ready widgets.
        presenter.start()
    }

    private fun bindLinkAndImages() {
        layLinkRefer.setOnLinkStateListener { layCreatePu.onLinkStateChanged(it) }
        // Each send event is handed to presenter.beforeSend together with the activity; because of
        // flatMap, the screen closes only once that inner observable emits, and the subscription
        // is tied to the activity lifecycle.
        layCreatePu.sendObs(false).flatMap { presenter.beforeSend(activity, it) }.bindLifecycle(activity)
                .subscribe {
                    // The activity is finished before presenter.onSent is notified.
                    activity.finish()
                    presenter.onSent()
                }

        layImageRvPicker.setOnChangeListener {
            // An empty list hides the picker; nothing here makes it visible again when images come
            // back.
            if (it.isEmpty()) {
                layImageRvPicker.visibility = View.GONE
            }
            imagePathSubject.onNext(it)
        }

        layAddExtra.clicks().subscribe {
            // Index 0 is the picture/video item and index 1 the link item, matching the order of
            // the list of labels.
            DialogUtil.showCustomDialog(activity, listOf("图片/视频", "链接"), "选择添加内容", { _, which ->
                when (which) {
                    0 -> addPicSubject.onNext(true)
                    1 -> {
                        addLinkSubject.onNext(Any())
                    }
                }
            })
        }
    }

    override fun handleIntent(intent: Intent) {
        presenter.handleIntent(intent)
    }

    override fun setHint(text: String) {
        layCreatePu.setHint(text)
    }

    /**
     * Delegates the leave check entirely to the compose layout.
     */
    override fun canLeave(): Boolean {
        return layCreatePu.canLeave()
    }

    /**
     * requestCode and data are ignored; any result re-applies the input-focus decision
     * immediately, with a delay of 0.
     */
    override fun onActivityResult(requestCode: Int, data: Intent) {
        showPersonalUpdateInput(0)
    }

    override fun onResume() {
        presenter.onResume()
    }

    override val barHeight: Int
        get() = layCreatePu.barHeight

    override fun onDestroy() {
        presenter.onDestroy()
    }

    /**
     * Hiding goes through DialogManager.dismissAll for the activity rather than through a handle
     * to the loading dialog.
     */
    override fun showLoading(show: Boolean) {
        if (show) {
            DialogUtil.showLoadingDialog(activity)
        } else {
            DialogManager.dismissAll(activity)
        }
    }

    private fun bindTip() {
        // Gives the tip banner a rounded-corner fill in the white background colour; this runs
        // once, from init.
        val decorator = ViewDecorator.newCornerFill(R.color.jike_background_white)
        decorator.applyTo(layTip)
        RxView.clicks(ivCloseTip).bindLifecycle(activity).subscribe {
            hideTip()
        }
    }

    private fun hideTip() {
        // Cancelling the pending auto-hide first keeps a manual close and the timer from both
        // hiding the tip; elevation drops to 0 before the fade so no shadow lingers.
        layTip.removeCallbacks(hideTipRunnable)
        layTip.elevation = 0f
        ViewAnimUtils.fadeOutAndHide(layTip, false)
    }

    override fun showTip(tipStr: String, duration: Int) {
        // Removing the earlier pending hide restarts the timer for each new tip: tip A shown with
        // 3000 ms, then tip B with 5000 ms one second later, is hidden at 6 s, not 3 s.
        layTip.removeCallbacks(hideTipRunnable)
        tvTip.text = tipStr
        ViewAnimUtils.fadeIn(layTip).addListener(
                object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animator: Animator) {
                        // The 4 dp shadow is added only after the fade-in finishes.
                        layTip.elevation = layTip.context.dip(4).toFloat()
                    }

                    override fun onAnimationCancel(animator: Animator) {
                    }

                    override fun onAnimationRepeat(animator: Animator) {
                    }

                    override fun onAnimationStart(animator: Animator) {
                    }
                })
        // a non-positive duration keeps the tip until it is closed
        if (duration > 0) {
            layTip.postDelayed(hideTipRunnable, duration.toLong())
        }
    }

    private fun showPersonalUpdateInput(delay: Long) {
        // The presenter decides: input focus is requested after the delay, or focus is cleared at
        // once.
        if (presenter.shouldShowInput()) {
            layCreatePu.postDelayed({ layCreatePu.requestInputFocus() }, delay)
        } else {
            layCreatePu.clearFocus()
        }
    }

    /**
     * Each get…View call builds a new adapter object; the adapters keep no state of their own and
     * read the bound widgets directly.
     */
    override fun getPersonalUpdateView(): CreatePersonalUpdateView = object : CreatePersonalUpdateView {
        override fun setSendEnabled(enabled: Boolean) {
            layCreatePu.etInput.visibility = if (enabled) View.VISIBLE else View.GONE
        }

        override fun getContent(): String = layCreatePu.content

        override fun setContent(content: String) = layCreatePu.setInputText(content)

        override fun getBottomView(): View = layCreatePu

        override fun setLoading(loading: Boolean) {
            val layout = layCreatePu
            if (loading) {
                layout.requestInputFocus()
            } else {
                layout.clearFocus()
            }
        }

        override fun setEditEnabled(enabled: Boolean) = layCreatePu.setEditEnabled(enabled)

        override fun setSyncEnabled(enabled: Boolean) = layCreatePu.setSyncEnabled(enabled)

        override fun contentChanges(): Observable<String> = layCreatePu.contentChanges()
    }

    override fun getTopicView(): PersonalUpdateTopicView = object : PersonalUpdateTopicView {
        override val view: View get() = layTopicPicker

        override fun setTopic(topic: Topic?) {
            layTopicPicker.setTopic(topic)
        }

        override fun setTopics(topics: List<Topic>) {
        }

        override fun observeTopic(): Observable<Topic> = layTopicPicker.observeTopic()

        // Each click on the topic picker is turned into the activity, so the subscriber receives a
        // context for whatever it opens.
        override fun clickObservable(): Observable<RgGenericActivity<*>> = RxView.clicks(layTopicPicker).map { activity }
    }

    override fun getImageView(): ImagePickerView = object : ImagePickerView {
        override val sendingPicture: SendingPicture
            get() = layImageRvPicker.sendingPicture
        override val images: List<String>
            get() = layImageRvPicker.imageList

        override fun setImages(value: List<String>) {
            layImageRvPicker.setImages(value)
        }

        override fun clearImages() {
            layImageRvPicker.clearImages()
        }

        override fun imagesObservable(): Observable<List<String>> {
            return imagePathSubject
        }

        override fun keyReadyObservable(): Observable<Map<String, String>> {
            // Each call creates a fresh subject and registers a new key-ready listener on the
            // picker, forwarding the map of keys it reports.
            val publishSubject = PublishSubject.create<Map<String, String>>()
            layImageRvPicker.setOnKeyReadyListener { publishSubject.onNext(it) }
            return publishSubject
        }

        override fun addPicObservable(): Observable<Pair<RgGenericActivity<*>, Boolean>> {
            // The picker's add button emits false on the shared subject, while the add dialog
            // emits true, so subscribers can tell the two pick requests apart.
            layImageRvPicker.setOnAddClick { addPicSubject.onNext(false) }
            // Each request is paired with the activity; the Boolean tells the subscriber which
            // control asked.
            return addPicSubject.map { activity to it }
        }

    }

    override fun getVideoView(): VideoPickerView = object : VideoPickerView {
        override fun getSendingVideo(): SendingVideo = layVideoPicker.sendingVideo

        override fun clearVideo() {
            layVideoPicker.clearVideo()
        }

        override fun showVideo(videoMeta: VideoMeta) {
            layVideoPicker.showVideo(videoMeta)
        }

        override fun loadChangeObservable(): Observable<Pair<String?, String?>> {
            // RxJava 2 forbids null emissions, so a null payload from the listener is replaced by
            // a (null, null) pair.
            return Observable.create { emitter -> layVideoPicker.setLoadChangeListener { emitter.onNext(it ?: (null to null)) } }
        }

        override fun closeObservable(): Observable<Any> {
            return layVideoPicker.observeClose()
        }

    }

    override fun getLinkView(): LinkReferView = object : LinkReferView {
        override fun clearLink() {
            layLinkRefer.dismiss()
        }

        override fun getLinkInfo(): LinkInfo? = layLinkRefer.linkInfo

        override fun setLinkInfo(info: LinkInfo?) {
            // A null info leaves the current link as it is; clearLink is the way to remove one.
            info?.let { layLinkRefer.setData(it) }
        }

        override fun loadLink(link: String) {
            layLinkRefer.loadLink(link)
        }

        override fun setLinkVisible(show: Boolean) {
            layLinkRefer.visibility = if (show) View.VISIBLE else View.GONE
        }

        override fun linkObservable(): Observable<LinkInfo> {
            // A null from the info listener becomes LinkInfo.NONE, because RxJava 2 cannot emit
            // null.
            return Observable.create { emitter -> layLinkRefer.setInfoListener { emitter.onNext(it ?: LinkInfo.NONE) } }
        }

        override fun addLinkObservable(): Observable<RgGenericActivity<*>> {
            return addLinkSubject.map { activity }
        }

    }

    override fun getPoiView(): PoiView = object : PoiView {
        override fun clearPoi() {
            layPoiPicker.clearPoi()
        }

        override fun showPois(pois: List<Poi>) {
            layPoiPicker.showPois(pois)
        }

        override fun setPoi(poi: Poi?) {
            layPoiPicker.poi = poi
        }

        override fun setPoiVisible(visible: Boolean) {
            layPoiPicker.visibility = if (visible) View.VISIBLE else View.GONE
        }

        override fun observePoi(): Observable<Poi> {
            return layPoiPicker.observePois()
        }

        override fun clickObservable(): Observable<RgGenericActivity<*>> {
            // Each click asks for the location permissions and passes a callback that shows a
            // permission guide dialog; flatMap makes every click start its own request.
            return layPoiPicker.clickObs()
                    .flatMap {
                        ServiceHub.permissionService.request(
                                activity,
                                { DialogUtil.showContactPermissionGuide(activity, activity.currentPageName) }
                                , *PermissionUtil.locationPermissions)
                    }
                    .filter { it }
                    .map { activity }
        }
    }

    override fun getQuestionView(): QuestionView = object : QuestionView {
        override val context: Context
            get() = activity

        override fun setQuestionVisible(show: Boolean) {
            layQuestionPreview.visibility = if (show) View.VISIBLE else View.GONE
        }

        override fun setQuestionData(questionPreviewData: QuestionPreviewData) {
            layQuestionPreview.setData(questionPreviewData)
        }

        override fun addQuestionObservable(): Observable<RgGenericActivity<*>> {
            // Emits nothing and completes at once, so no add-question requests come from this
            // screen.
            return Observable.empty()
        }

        override fun closeClicks(): Observable<Any> {
            return layQuestionPreview.closeClicks()
        }

    }

    override fun getAnonymousView(): AnonymousView = object : AnonymousView {
        override fun isChecked(): Boolean {
            return cbHidePersonalUpdates.visibility == View.VISIBLE
        }

        override fun setVisible(visible: Boolean) {
            cbHidePersonalUpdates.visibility = if (visible) View.VISIBLE else View.GONE
        }

        // Reads the checkbox's own checked state.
        override fun getChecked(): Boolean = cbHidePersonalUpdates.isChecked

        override fun setChecked(checked: Boolean) {
            cbHidePersonalUpdates.isChecked = checked
        }

        override fun setCheckListener(listener: (Boolean) -> Unit) {
            // Replaces any earlier change listener on the checkbox and forwards only the new
            // checked value.
            cbHidePersonalUpdates.setOnCheckedChangeListener { _, isChecked -> listener(isChecked) }
        }

    }
}
