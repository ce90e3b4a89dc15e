/*
 * Drives a post-creation screen: it takes the picker and input views from
 * PersonalUpdateCreateView, builds one sub-presenter per kind of input, and routes each one's
 * change stream into a CreatePostPresenter that collects the content for suggestions. An
 * ExtraChecker sits between images, video, link and question, which each ask it for room through
 * requestExtra before showing. The host must call attachView, then start, then onNewIntent,
 * because start creates the presenters that onNewIntent resets and refills from a draft or from
 * the intent. prepareSend passes the typed text through tracking, login, readiness, video and
 * screen-name checks. onSend then builds a SendingOriginalPost from the presenters' current
 * outputs, and saveDraft stores the same post unless a send already happened.
 */
package com.weltatix.jike.business.personalupdate.create.ui

import android.content.Intent
import com.weltatix.jike.business.hashtag.suggestion.HashTagSuggestionPresenter
import com.weltatix.jike.business.personal.ui.ScreenNameEditDialog
import com.weltatix.jike.business.personalupdate.create.CreatePostPresenter
import com.weltatix.jike.business.personalupdate.create.SendingPostManager
import com.weltatix.jike.business.personalupdate.create.ui.input.ContentPresenter
import com.weltatix.jike.business.personalupdate.create.ui.input.ImagePickPresenter
import com.weltatix.jike.business.personalupdate.create.ui.input.LinkPresenter
import com.weltatix.jike.business.personalupdate.create.ui.input.PersonalUpdateSwitch
import com.weltatix.jike.business.personalupdate.create.ui.input.PoiPresenter
import com.weltatix.jike.business.personalupdate.create.ui.input.PostInputModel
import com.weltatix.jike.business.personalupdate.create.ui.input.QuestionPresenter
import com.weltatix.jike.business.personalupdate.create.ui.input.TopicPresenter
import com.weltatix.jike.business.personalupdate.create.ui.input.VideoPresenter
import com.weltatix.jike.business.personalupdate.domain.QuestionPreviewData
import com.weltatix.jike.business.personalupdate.domain.SendingOriginalPost
import com.weltatix.jike.business.personalupdate.domain.SendingPicture
import com.weltatix.jike.business.personalupdate.domain.VideoMeta
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.LinkInfo
import com.weltatix.jike.data.server.meta.Poi
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.global.DcConfigManager
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.helper.showDoubleCheckObs
import com.weltatix.jike.model.api.LocationApi
import com.weltatix.jike.model.api.TopicApi
import com.weltatix.jike.network.NetworkStatus
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.view.widget.ViewAnimUtils
import io.belvinor.jellow.R
import io.reactivex.Observable

/**
 * All lateinit fields below are assigned only in attachView, start and onNewIntent, so calling
 * other overrides before those throws UninitializedPropertyAccessException.
 */
class PersonalUpdateCreatePresenter : CreatePostBinder {

    /**
     * 主view接口
     */
    private lateinit var view: PersonalUpdateCreateView

    // components ui
    private lateinit var createLayout: CreatePersonalUpdateView
    //pickers
    private lateinit var topicPicker: TopicPickerView
    private lateinit var linkRefer: LinkReferView
    private lateinit var poiPicker: PoiPickerView
    /**
     * Read by PersonalUpdateSwitch, and unchecked whenever a topic transition starts from a topic
     * other than Topic.NONE.
     */
    private lateinit var hidePersonalUpdateCb: SendOptionsView

    // presenters
    private lateinit var inputPresenter: PostInputModel
    /**
     * Typed only as Converter, so the rest of the class uses just setInput and output; the
     * concrete ContentPresenter's changes stream is reached only inside bindPresenters.
     */
    private lateinit var textPresenter: Converter<String, String>
    private lateinit var imagePresenter: Converter<List<String>, SendingPicture>
    private lateinit var videoPresenter: VideoPresenter
    private lateinit var linkPresenter: LinkPresenter
    /**
     * A null output means no question is attached; hasQuestion, the TopicPresenter callback and
     * buildPost all branch on that null.
     */
    private lateinit var questionPresenter: Converter<QuestionPreviewData, QuestionPreviewData?>
    private lateinit var topicPresenter: TopicPresenter
    private lateinit var poiPresenter: PoiPresenter
    private lateinit var hidePresenter: PersonalUpdateSwitch
    /**
     * Assigned in initPresenters after bindPresenters; the presenters reach it only through
     * lambdas that read the field when they are called, not when they are built.
     */
    private lateinit var extraChecker: ExtraChecker
    private lateinit var suggestionManager: CreatePostPresenter
    private lateinit var submitTipPresenter: SubmitTipPresenter
    private lateinit var hashTagSuggestionPresenter: HashTagSuggestionPresenter
    private lateinit var tipPresenter: TipPresenter

    /**
     * 发布与否
     */
    private var submitted: Boolean = false
    /**
     * Only read, through the lambda handed to LinkPresenter; nothing in this class assigns it, so
     * that lambda returns false.
     */
    private var allowVideo = false

    /**
     * True only when ExtraChecker.check passes and the text is null or empty, e.g. an attachment
     * with no caption.
     */
    override fun shouldConfirmSubmit(): Boolean {
        return extraChecker.check() && textPresenter.output.isNullOrEmpty()
    }

    /**
     * Also used by shouldShowInput and hasContent; a non-null output makes buildPost send a
     * question post.
     */
    fun hasQuestion(): Boolean {
        return questionPresenter.output != null
    }

    /**
     * A question post is not edited as text, so the input only takes focus without one.
     */
    override fun shouldShowInput(): Boolean = !hasQuestion()

    override fun attachView(view: PersonalUpdateCreateView) {
        this.view = view
    }

    /**
     * refresh must follow initPresenters, because suggestionManager is only assigned there.
     */
    override fun start() {
        view.showTitle(ResUtil.getString(R.string.create_post_hint))
        initPresenters()
        suggestionManager.refresh()
    }

    private fun initPresenters() {
        // The view parts are fetched first because bindPresenters passes createLayout, linkRefer,
        // topicPicker, poiPicker and hidePersonalUpdateCb into the presenters it builds.
        createLayout = view.createLayoutView()
        topicPicker = view.topicPickerView()
        linkRefer = view.linkReferView()
        poiPicker = view.poiPickerView()
        hidePersonalUpdateCb = view.hidePersonalUpdateCb()

        // The presenters built here touch suggestionManager, extraChecker, submitTipPresenter,
        // hashTagSuggestionPresenter and tipPresenter only inside lambdas, so those fields,
        // assigned below, are read when the lambdas run.
        bindPresenters()

        // create present suggestion
        suggestionManager = CreatePostPresenter(view.lifecycleOwner()) { view.pageName() }

        // submit tip
        submitTipPresenter = SubmitTipPresenter(view.context()) { view.pageName() }

        // hash tag suggestion
        hashTagSuggestionPresenter = HashTagSuggestionPresenter(createLayout.bottomView())

        // tip for creating a post
        tipPresenter = TipPresenter { text, color -> view.setTipText(text, color) }

        extraChecker = ExtraChecker(
                // hide publish button
                { type, isEdited ->
                    if (type == 0) {
                        // Only type 0 touches the send button: disabled while isEdited is true,
                        // enabled otherwise.
                        createLayout.setSendEnabled(!isEdited)
                    }
                },
                // extras 1..3 hide the bottom view
                { type ->
                    val show = listOf(1, 2, 3).contains(type)
                    // Types 1, 2 and 3 are the values the image, video and link presenters pass to
                    // requestExtra; for those, sync is disabled and the bottom view fades out.
                    // Type 4, from the question presenter, takes the else branch, enabling sync
                    // and fading the bottom view in.
                    createLayout.setSyncEnabled(!show)
                    if (show) {
                        ViewAnimUtils.fadeOutAndHide(view.bottomView(), false)
                    } else {
                        ViewAnimUtils.fadeIn(view.bottomView())
                    }
                }
        )

        //调用设置数据接口
        suggestionManager.setOnTopicsChanged { topics -> topicPresenter.setTopics(topics) }
        // With the topic callback above, this sends suggestion results back into the pickers,
        // closing the loop that starts with the update calls in bindPresenters.
        suggestionManager.setOnPoisChanged { pois -> poiPresenter.setPois(pois) }
    }

    /**
     * Each presenter's changes stream is bound to the view's lifecycle and forwarded to
     * suggestionManager; an empty value (no images, VideoMeta.EMPTY, LinkInfo.NONE, default
     * question) calls extraChecker.hide to free the extra slot.
     */
    private fun bindPresenters() {
        textPresenter = ContentPresenter(createLayout,
                view.lifecycleOwner())
                .also {
                    // Every text edit is passed on so suggestions follow the current content.
                    it.changes()
                            .bindLifecycle(view.lifecycleOwner())
                            .subscribe { text -> suggestionManager.updateContent(text) }
                }

        // requestExtra(1) is the gate for adding images, and a picked video is handed over to
        // videoPresenter instead.
        imagePresenter = ImagePickPresenter(view.imagePickerView(),
                view.lifecycleOwner(),
                fun() = extraChecker.requestExtra(1),
                fun(video: VideoMeta) = videoPresenter.updateVideo(video)
        ).also {
            it.changes()
                    .bindLifecycle(view.lifecycleOwner())
                    .subscribe { pathes ->
                        if (pathes.isEmpty()) {
                            // An empty path list means the last image was removed, so the image
                            // extra is released.
                            extraChecker.hide()
                        }
                        suggestionManager.updatePictures(pathes)
                    }
            // Upload keys come on their own stream, apart from the local paths above.
            it.uploadedKeys()
                    .bindLifecycle(view.lifecycleOwner())
                    .subscribe { suggestionManager.attachPictureKeys(it) }
        }

        videoPresenter = VideoPresenter(
                view.videoPickerView(),
                view.lifecycleOwner(),
                fun(): Boolean {
                    // The image list is cleared before extra 2 is claimed, so a video replaces any
                    // picked images; requestExtra's Boolean is returned to VideoPresenter.
                    imagePresenter.setInput(listOf())
                    return extraChecker.requestExtra(2)
                }
        ).also {
            it.changes()
                    .bindLifecycle(view.lifecycleOwner())
                    .subscribe {
                        // A removed video is detected by comparing against the EMPTY sentinel, not
                        // null.
                        if (it == VideoMeta.EMPTY) {
                            extraChecker.hide()
                        }
                    }
            it.uploadedPathAndKey()
                    .bindLifecycle(view.lifecycleOwner())
                    .subscribe { pathAndKey -> suggestionManager.updateVideo(pathAndKey) }
        }

        linkPresenter = LinkPresenter(
                linkRefer,
                view.lifecycleOwner(),
                fun() = extraChecker.requestExtra(3),
                fun() = allowVideo
        ).also {
            it.changes()
                    .bindLifecycle(view.lifecycleOwner())
                    .subscribe { linkInfo ->
                        suggestionManager.updateLinkInfo(linkInfo)
                        // LinkInfo.NONE is still forwarded to suggestionManager before the extra
                        // is released.
                        if (linkInfo == LinkInfo.NONE) {
                            extraChecker.hide()
                        }
                    }
        }

        // The text and topic callbacks read textPresenter and topicPresenter only when called, so
        // topicPresenter, assigned later, is available by then.
        questionPresenter = QuestionPresenter(
                view.questionPreviewView(),
                view.lifecycleOwner(),
                fun() = extraChecker.requestExtra(4),
                fun() = textPresenter.output,
                fun() = topicPresenter.getSelectedTopic()
        ).also {
            it.changes()
                    .bindLifecycle(view.lifecycleOwner())
                    .subscribe { data ->
                        val displayQuestion = data != QuestionPreviewData.DEFAULT_DATA
                        // DEFAULT_DATA means no question; a real question that carries a topic
                        // pushes that topic into the topic picker.
                        data.takeIf { displayQuestion }?.topic?.let { topicPresenter.updateTopic(it) }
                        // Example: a real question hides the POI picker and locks text editing;
                        // returning to DEFAULT_DATA shows the picker, unlocks editing and frees
                        // the extra.
                        poiPicker.showPicker(!displayQuestion)
                        createLayout.setEditEnabled(!displayQuestion)
                        if (!displayQuestion) {
                            extraChecker.hide()
                        }
                    }
        }

        // The first callback tells the picker whether a question is attached; suggestion params
        // and page name are read only when the picker asks.
        topicPresenter = TopicPresenter(
                topicPicker,
                view.lifecycleOwner(),
                fun() = questionPresenter.output != null,
                fun() = suggestionManager.getParams(),
                fun() = view.pageName()
        ).also {
            it.changes()
                    .bindLifecycle(view.lifecycleOwner())
                    .subscribe { topic ->
                        suggestionManager.updateTopic(topic)
                        // Submit tips are enabled only for a real topic, not Topic.NONE.
                        submitTipPresenter.setEnabled(topic.takeIf { it != Topic.NONE } != null)
                        hashTagSuggestionPresenter.updateTopic(topic)

                        @Suppress("NAME_SHADOWING")
                        topic.takeIf { it != Topic.NONE }?.let {
                            // keep the question's topic in sync with the selected one
                            questionPresenter.output?.let { q ->
                                if (q.topic != it) {
                                    // The question data is changed in place so it carries the
                                    // chosen topic; the inequality check skips the write when they
                                    // already match.
                                    q.topic = it
                                }
                            }
                        }
                        // The title is reset to the default hint on every topic change.
                        val hint = view.context().getString(R.string.create_post_hint)
                        view.showTitle(hint)
                        tipPresenter.show(topic)
                    }
            // A transition whose first topic is a real one unchecks the hide-personal-update
            // option.
            it.topicTransitions()
                    .filter { it.first != Topic.NONE }
                    .subscribe { hidePersonalUpdateCb.setChecked(false) }
        }

        poiPresenter = PoiPresenter(
                poiPicker,
                view.lifecycleOwner(),
                fun() = view.pageName()
        ).also {
            it.changes()
                    .bindLifecycle(view.lifecycleOwner())
                    .subscribe { poi -> suggestionManager.updatePoi(poi) }
        }

        // Not bound yet; restoreDraft calls bind with the parsed input model.
        hidePresenter = PersonalUpdateSwitch(view.context(), hidePersonalUpdateCb)
    }


    /**
     * Inputs are cleared first so values from an earlier intent do not mix with the new one, then
     * the intent is parsed and restoreDraft refills the presenters.
     */
    override fun onNewIntent(intent: Intent) {
        resetInputs()

        // parse origin data
        inputPresenter = PostInputModel(intent)

        restoreDraft()
    }

    /**
     * Each presenter is set to its own empty value: empty string or list, VideoMeta.EMPTY,
     * LinkInfo.NONE, DEFAULT_DATA, Poi.NONE and Topic.NONE.
     */
    private fun resetInputs() {
        // reset presenter
        textPresenter.setInput("")
        imagePresenter.setInput(listOf())
        videoPresenter.updateVideo(VideoMeta.EMPTY)
        linkPresenter.update(LinkInfo.NONE)
        questionPresenter.setInput(QuestionPreviewData.DEFAULT_DATA)
        poiPresenter.updatePoi(Poi.NONE)
        topicPresenter.updateTopic(Topic.NONE)
    }

    /**
     * A saved post in the input model wins and its fields are restored one by one; only when there
     * is none do the intent's text, images or link fill the inputs.
     */
    private fun restoreDraft() {

        // bind data to view
        (inputPresenter.sendingOriginalPost?.also { post ->
            // reset UI with origin data
            textPresenter.setInput(post.content ?: "")

            // show pictures
            (post.sendingPicture
                    .imageList()
                    .takeIf { !post.hasQuestionPreview() }
                    ?.also { imagePresenter.setInput(it) })

            // show video
            (post.sendingVideo.videoMeta?.also {
                // Pictures above are skipped for a question post; the video is restored only when
                // the draft holds video metadata.
                videoPresenter.updateVideo(it)
            })

            post.linkInfo?.also { linkPresenter.update(it) }
            post.topic?.also { topicPresenter.updateTopic(it) }
            post.poi?.also {
                poiPresenter.updatePoi(it)
            }
            post.questionPreviewData?.also { questionPresenter.setInput(it) }
        }) ?: run {
            // bind origin data
            textPresenter.setInput(inputPresenter.text)
            // Without a draft the text always comes from the intent; the intent's link is applied
            // only when loadImages returns null, because a non-null chain ends in subscribe, so
            // images and link are never both taken.
            inputPresenter.loadImages { view.showLoading(it) }
                    ?.bindLifecycle(view.lifecycleOwner())
                    ?.subscribe { imagePresenter.setInput(it) }
                    ?: inputPresenter.link?.also { linkPresenter.applyLink(it) }
        }

        // hide personal update option
        hidePresenter.bind(inputPresenter)
        // isCanHideOption selects the layout's loading flag: false plus hideOptions when true,
        // true otherwise; prepareSend reports the same flag as with_draft or without_draft.
        if (inputPresenter.isCanHideOption) {
            createLayout.setLoading(false)
            hideOptions()
        } else {
            createLayout.setLoading(true)
        }

        // Reported on every new intent, whether or not a draft was restored.
        LocationApi.reportLocation()

        // get topic from api
        if (topicPresenter.getSelectedTopic() == null) {
            // Only when no topic was restored: a non-empty topicId from the intent is fetched and
            // applied, while a null or empty id skips the request.
            inputPresenter.topicId?.takeIf { it.isNotEmpty() }?.let {
                TopicApi.getTopic(it)
                        .bindLifecycle(view.lifecycleOwner())
                        .subscribe {
                            topicPresenter.updateTopic(it)
                        }
            }
        }

        // open topic selector
        if (inputPresenter.isFromTopic) {
            // Search opens last, after any draft or fetched topic has been requested.
            topicPresenter.openSearch()
        }
    }

    /**
     * submitted is set before sending so a later saveDraft is skipped; elements are ignored and
     * errors completed away, so nothing here reacts to the send result.
     */
    override fun onSend() {
        submitted = true
        SendingPostManager.send(buildPost()).ignoreElements().onErrorComplete().subscribe()
        // Only intents marked images-only get this extra tracking event.
        if (inputPresenter.isImagesOnly) {
            ServiceHub.statService.trackClickArgs(PageTrack
                    .of("create_original_post_by_system", view.pageName()))
        }
    }

    /**
     * After a send nothing is saved; with content the built post becomes the draft, and an empty
     * screen calls reset(true) instead.
     */
    override fun saveDraft() {
        //此为保存草稿实现
        if (!submitted) {
            if (hasContent()) {
                SendingPostManager.instance
                        .saveDraft(buildPost())
            } else {
                SendingPostManager.reset(true)
            }
        }
    }

    override fun hideOptions() {
        //此实现为空
    }

    /**
     * Content means any of non-empty text, a link, at least one image, a question or a video; e.g.
     * an empty caption with one image counts.
     */
    private fun hasContent(): Boolean {
        return !(textPresenter.output.isNullOrEmpty()
                && linkPresenter.current == null
                && imagePresenter.output.isEmpty()
                && !hasQuestion()
                && !videoPresenter.hasVideo())
    }

    /**
     * 根据界面组件。进行发布数据的组建
     */
    private fun buildPost(): SendingOriginalPost {

        // A question post is built from the question data alone, leaving out text, link, images,
        // video, POI and topic; otherwise all inputs plus POI and topic are used, and the hide
        // flag is applied in both cases.
        return ((questionPresenter.output?.let { SendingOriginalPost(it) }
                ?: SendingOriginalPost(
                        textPresenter.output, linkPresenter.current,
                        imagePresenter.output, videoPresenter.sendingVideo
                ).also { post ->
                    post.setPoi(poiPresenter.getSelectedPoi())
                    post.setTopic(topicPresenter.getSelectedTopic())
                })).apply { setHidePersonalUpdates(hidePresenter.output) }
    }

    /**
     * 检查昵称。若需要设置昵称则弹出修改昵称的对话框
     *
     * @return 是否需要中断后续的逻辑处理
     */
    private fun checkScreenName(): Boolean {
        var needScreenNameEdit = false
        // For a new user the screen-name dialog opens and the true result stops the send chain at
        // its filter in prepareSend.
        if (UserManager.getInstance().isNewUser) {
            needScreenNameEdit = true
            ScreenNameEditDialog(view.context()).setTrackType("post").populate()
        }
        return needScreenNameEdit
    }

    /**
     * The returned observable emits the text only if every step passes: tracking first, then
     * login, view readiness, text for a video, screen name, and for a video off WiFi a
     * confirmation whose false answer drops the text.
     */
    override fun prepareSend(activity: RgGenericActivity<*>, content: String): Observable<String> {
        return Observable.just(content)
                .doOnNext {
                    ServiceHub.statService.trackEvent(PageTrack
                            .of("create_original_post_button", view.pageName())
                            .addParams(mapOf(
                                    "action_type" to if (inputPresenter.isCanHideOption) "with_draft" else "without_draft",
                                    "is_login" to UserManager.getInstance().isLoginUser)
                            ))
                }
                .filter { Navigator.isLoggedInFlow(DcConfigManager.getManifest().base.loginToast.POST, null) }
                .filter { view.isReadyToSend() }
                // a video post needs text
                .filter {
                    // A video with empty text shows a toast and is dropped; posts without video
                    // pass whatever the text.
                    if (videoPresenter.hasVideo()) {
                        val hasText = it.isNotEmpty()
                        if (!hasText) {
                            Toaster.showText("\u8bf7\u8f93\u5165\u6587\u5b57\u540e\u53d1\u5e03")
                        }
                        return@filter hasText
                    }
                    true
                }
                .filter { !checkScreenName() }
                .flatMap { text ->
                    // confirm video upload when not on WiFi
                    if (videoPresenter.hasVideo() && !NetworkStatus.isWifiAvailable()) {
                        // Only a confirming answer passes the filter, and it is mapped back to the
                        // original text.
                        activity.showDoubleCheckObs("\u5f53\u524d\u5904\u4e8e\u975eWiFi\u73af\u5883\uff0c\u4e0a\u4f20\u89c6\u9891\u4f1a\u6d88\u8017\u8f83\u591a\u6d41\u91cf\uff0c\u662f\u5426\u786e\u5b9a\u4e0a\u4f20\uff1f")
                                .filter { ok -> ok }
                                .map { text }
                    } else {
                        Observable.just(text)
                    }
                }
    }
}
