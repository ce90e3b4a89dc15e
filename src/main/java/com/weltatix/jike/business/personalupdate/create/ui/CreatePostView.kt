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
    val addPicSubject: PublishSubject<Boolean> = PublishSubject.create()
    val addLinkSubject: PublishSubject<Any> = PublishSubject.create()
    private val imagePathSubject: PublishSubject<List<String>> = PublishSubject.create()
    private val activityRef: RgGenericActivity<*> = activity
    /**
     * Kept as one instance so removeCallbacks can cancel the exact runnable posted by showTip.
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

    private lateinit var presenter: CreatePostBinder
    override fun context(): Context
        = getActivity()

    override fun lifecycleOwner(): LifecycleOwner
        = activity as LifecycleOwner
    override fun pageName(): String
        = activity.currentPageName
    override fun bottomView(): View
        = layAddExtra

    override fun attachView(presenter: CreatePostBinder) {
        this.presenter = presenter
    }

    fun getActivity(): RgGenericActivity<*> = activityRef

    override fun refresh() {
        // Views must be bound before anything below touches them, and presenter.start runs last so
        // the presenter sees a fully wired view.
        ButterKnife.bind(this, activity)
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        layCreatePu.setupSend(toolbar)
        StatusBarUtils.setContentTopMargin(layMain)
        bindTip()
        bindLinkAndImages()
        presenter.start()
    }

    private fun bindLinkAndImages() {
        layLinkRefer.setLoadingListener { layCreatePu.setSending(it) }
        // Each send result goes through presenter.prepareSend; the activity finishes and onSend
        // runs only for values that stream emits, and the subscription ends with the activity
        // lifecycle.
        layCreatePu.observeSend(false).flatMap { presenter.prepareSend(activity, it) }.bindLifecycle(activity)
                .subscribe {
                    activity.finish()
                    presenter.onSend()
                }

        layImageRvPicker.onChangeListener = {
            // An empty list hides the picker, but the empty list is still published so subscribers
            // see the cleared state.
            if (it.isEmpty()) {
                layImageRvPicker.visibility = View.GONE
            }
            imagePathSubject.onNext(it)
        }

        layAddExtra.clicks().subscribe {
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

    override fun onNewIntent(intent: Intent) {
        presenter.onNewIntent(intent)
    }

    override fun setHint(text: String) {
        layCreatePu.setHint(text)
    }

    override fun isReadyToSend(): Boolean {
        return layCreatePu.checkCount()
    }

    override fun onActivityResult(requestCode: Int, data: Intent) {
        // Request code and data are ignored; returning from any result only restores or clears
        // input focus with no delay.
        showPersonalUpdateInput(0)
    }

    override fun onStop() {
        presenter.saveDraft()
    }

    override val videoBottomInset: Int
        get() = layCreatePu.barHeight

    override fun applyNightMode() {
        bindTip()
    }

    override fun showLoading(show: Boolean) {
        if (show) {
            DialogUtil.showLoadingDialog(activity)
        } else {
            DialogManager.dismissAll(activity)
        }
    }

    private fun bindTip() {
        val decorator = ViewDecorator.newCornerFill(R.color.jike_background_white)
        decorator.bind(layTip)
        RxView.clicks(ivCloseTip).bindLifecycle(activity).subscribe {
            hideTip()
        }
    }

    private fun hideTip() {
        // Any pending auto-hide is cancelled so a later timer cannot hide the tip a second time.
        layTip.removeCallbacks(hideTipRunnable)
        // Elevation is dropped before hiding so no shadow is drawn while the tip animates out.
        layTip.elevation = 0f
        ViewAnimUtils.fadeOutAndHide(layTip, false)
    }

    override fun showTip(tipStr: String, duration: Int) {
        // A previous auto-hide is cancelled first, otherwise an older timer could hide this new
        // tip early.
        layTip.removeCallbacks(hideTipRunnable)
        tvTip.text = tipStr
        ViewAnimUtils.fadeIn(layTip).addListener(
                object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animator: Animator) {
                        // The shadow is added only after the show animation ends, so it does not
                        // appear while the tip is still animating in.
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
        if (presenter.shouldShowInput()) {
            // Focus is requested after the delay via post, so it runs once the layout is attached
            // and laid out.
            layCreatePu.postDelayed({ layCreatePu.showKeyboard() }, delay)
        } else {
            layCreatePu.clearFocus()
        }
    }

    override fun createLayoutView(): CreatePersonalUpdateView = object : CreatePersonalUpdateView {
        override fun setSendEnabled(enabled: Boolean) {
            // Enabling or disabling send here shows or hides the input field itself rather than
            // toggling a send button.
            layCreatePu.etInput.visibility = if (enabled) View.VISIBLE else View.GONE
        }

        override fun getContent(): String = layCreatePu.content

        override fun setContent(content: String) = layCreatePu.setInputText(content)

        override fun getBottomView(): View = layCreatePu

        override fun setLoading(loading: Boolean) {
            val layout = layCreatePu
            // Loading takes input focus and finishing clears it.
            if (loading) {
                layout.showKeyboard()
            } else {
                layout.clearFocus()
            }
        }

        override fun setEditEnabled(enabled: Boolean) {
            layCreatePu.etInput.isEnabled = enabled
        }

        // The input keeps room for the add-extra button while that button shows.
        override fun setSyncEnabled(enabled: Boolean) = layCreatePu.setExtraPadding(enabled)

        override fun contentChanges(): Observable<String> = layCreatePu.textChanges()
    }

    override fun topicPickerView(): TopicPickerView = object : TopicPickerView {
        override val view: View get() = layTopicPicker

        override fun setTopic(topic: Topic?) {
            layTopicPicker.setTopic(topic)
        }

        // Topic lists are not shown by this view; the call has no effect.
        override fun setTopics(topics: List<Topic>) {
        }

        override fun topicSelections(): Observable<Topic> = layTopicPicker.observeTopic()

        override fun clicks(): Observable<RgGenericActivity<*>> = RxView.clicks(layTopicPicker).map { activity }
    }

    override fun imagePickerView(): ImagePickerView = object : ImagePickerView {
        override fun sendingPicture(): SendingPicture
            = layImageRvPicker.sendingPicture
        override fun selectedPictures(): List<String>
            = layImageRvPicker.getImageList()

        override fun setPictures(urls: List<String>) {
            layImageRvPicker.setImages(urls)
        }

        override fun clear() {
            layImageRvPicker.clearImages()
        }

        override fun observePictureChanges(): Observable<List<String>> {
            return imagePathSubject
        }

        override fun observeUploadMap(): Observable<Map<String, String>> {
            // A fresh subject is created per call and the picker's listener is replaced, so
            // earlier returned observables stop receiving keys.
            val publishSubject = PublishSubject.create<Map<String, String>>()
            layImageRvPicker.onKeyReadyListener = { publishSubject.onNext(it) }
            return publishSubject
        }

        override fun observePickRequests(): Observable<Pair<RgGenericActivity<*>, Boolean>> {
            // The grid's add tile emits false on the shared subject, while the add dialog emits
            // true, so subscribers can tell the two requests apart.
            layImageRvPicker.runWhenReady { addPicSubject.onNext(false) }
            return addPicSubject.map { activity to it }
        }

    }

    override fun videoPickerView(): VideoPickerView = object : VideoPickerView {
        override fun getSendingVideo(): SendingVideo = layVideoPicker.sendingVideo

        override fun clearVideo() {
            layVideoPicker.clickClose()
        }

        override fun showVideo(videoMeta: VideoMeta) {
            layVideoPicker.showVideo(videoMeta)
        }

        override fun loadChangeObservable(): Observable<Pair<String?, String?>> {
            // A null callback value is forwarded as a pair of nulls, so subscribers always get a
            // Pair and must treat (null, null) as "nothing loaded". Each subscription replaces the
            // picker's single listener, so only the latest subscriber receives events.
            return Observable.create { emitter -> layVideoPicker.setLoadChangeListener { emitter.onNext(it ?: (null to null)) } }
        }

        override fun closeObservable(): Observable<Any> {
            return layVideoPicker.observeClose()
        }

    }

    override fun linkReferView(): LinkReferView = object : LinkReferView {
        override fun clear() {
            layLinkRefer.dismiss()
        }

        override fun currentLinkInfo(): LinkInfo? = layLinkRefer.linkInfo

        override fun showLinkInfo(info: LinkInfo) {
            info.let { layLinkRefer.setData(it) }
        }

        override fun loadLink(link: String) {
            layLinkRefer.loadLink(link)
        }

        override fun setLinkVisible(show: Boolean) {
            layLinkRefer.visibility = if (show) View.VISIBLE else View.GONE
        }

        override fun observeLinkInfo(): Observable<LinkInfo> {
            // A null info is mapped to LinkInfo.NONE so the stream never carries null. Each
            // subscription replaces the single info listener, so only the newest subscriber is
            // notified.
            return Observable.create { emitter -> layLinkRefer.setInfoListener { emitter.onNext(it ?: LinkInfo.NONE) } }
        }

        override fun observeAddClicks(): Observable<RgGenericActivity<*>> {
            return addLinkSubject.map { activity }
        }

    }

    override fun poiPickerView(): PoiPickerView = object : PoiPickerView {
        override fun clearPoi() {
            layPoiPicker.clearPoi()
        }

        override fun setPois(list: List<Poi>) {
            layPoiPicker.showPois(list)
        }

        override fun setPoi(poi: Poi?) {
            layPoiPicker.poi = poi
        }

        override fun showPicker(show: Boolean) {
            layPoiPicker.visibility = if (show) View.VISIBLE else View.GONE
        }

        override fun poiSelections(): Observable<Poi> {
            return layPoiPicker.observePois()
        }

        override fun clicks(): Observable<RgGenericActivity<*>> {
            return layPoiPicker.clicks()
                    .flatMap {
                        ServiceHub.permissionService.request2(
                                activity,
                                { DialogUtil.showContactPermissionGuide(activity, activity.currentPageName) }
                                , *PermissionUtil.locationPermissions)
                    }
                    .filter { it }
                    .map { activity }
        }
    }

    override fun questionPreviewView(): QuestionPreviewView = object : QuestionPreviewView {
        override val context: Context
            get() = activity

        override fun setPreviewVisible(show: Boolean) {
            layQuestionPreview.visibility = if (show) View.VISIBLE else View.GONE
        }

        override fun setPreview(data: QuestionPreviewData) {
            layQuestionPreview.setData(data)
        }

        override fun clicks(): Observable<RgGenericActivity<*>> {
            // This view offers no way to add a question, so the stream completes immediately.
            return Observable.empty()
        }

        override fun closeObservable(): Observable<Any> {
            return layQuestionPreview.closeClicks()
        }

    }

    override fun hidePersonalUpdateCb(): SendOptionsView = object : SendOptionsView {
        override var isOptionVisible: Boolean
            // This reports visibility, not the check state; isChecked reads the actual checkbox
            // value.
            get() = cbHidePersonalUpdates.visibility == View.VISIBLE
            set(visible) {
                cbHidePersonalUpdates.visibility = if (visible) View.VISIBLE else View.GONE
            }

        override var isChecked: Boolean
            get() = cbHidePersonalUpdates.isChecked
            set(checked) {
                cbHidePersonalUpdates.isChecked = checked
            }

        override fun onCheckedChange(listener: (Boolean) -> Unit) {
            cbHidePersonalUpdates.setOnCheckedChangeListener { _, isChecked -> listener(isChecked) }
        }

    }
}
