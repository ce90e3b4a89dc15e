/*
 * Shows one message's detail page: a header card for the message, its paged comment list, a
 * comment input, and a toolbar that fades between its title and a user action bar. checkIntent
 * builds the launch params from the intent before setupToolbar and setupContent run. The first
 * comment load also fetches the message detail, stores it and sets up the input presenter and
 * header, which happens only once; later loads fetch only comments. message, headerHolder and
 * commentPresenter stay null until that first detail arrives, so refreshAll and the callbacks that
 * force-unwrap them depend on that setup having happened.
 */
package com.weltatix.jike.business.comment.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.CheckBox
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.weltatix.jike.business.comment.CommentHelper
import com.weltatix.jike.business.comment.ui.presenter.CommentEventHandler
import com.weltatix.jike.business.comment.ui.presenter.CommentFloatingHeaderPresenter
import com.weltatix.jike.business.comment.ui.presenter.CommentHost
import com.weltatix.jike.business.comment.ui.presenter.CommentInputPresenter
import com.weltatix.jike.business.comment.ui.presenter.CommentListHost
import com.weltatix.jike.business.comment.ui.presenter.CommentListPresenter
import com.weltatix.jike.business.comment.ui.presenter.CommentPublisher
import com.weltatix.jike.business.comment.ui.presenter.ReadableBinder
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.feed.holder.FeedMessageHolder
import com.weltatix.jike.business.feed.ui.card.FeedCardDislikeMenu
import com.weltatix.jike.business.feed.ui.card.post.viewholder.UgcViewHolder
import com.weltatix.jike.business.personalupdate.domain.SendingPicture
import com.weltatix.jike.business.receiveshare.ShareData
import com.weltatix.jike.core.ServiceHub
import android.animation.AnimatorListenerAdapter
import com.weltatix.jike.core.function.VoidCallback
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.scaffold.adapter.PageSmoothScroller
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.core.util.RxUtil
import com.weltatix.jike.data.server.meta.type.message.Answer
import com.weltatix.jike.data.server.meta.type.message.Comment
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.data.server.meta.type.message.UserMessage
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.data.server.response.comment.CommentListResponse
import com.weltatix.jike.event.MessageEvent
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.StyleType
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.MessageApi
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.view.widget.UserActionBarPresenter
import com.weltatix.jike.widget.animation.AnimatorUtils
import io.belvinor.jellow.R
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import org.greenrobot.eventbus.Subscribe

class MessageActivity : CommentListActivity(), CommentListHost, CommentHost, CommentPublisher {
    /**
     * Assigned in checkIntent; setupToolbar, getPageName and every API call read it, so it must be
     * set before any of them run.
     */
    private lateinit var param: CommentLaunchParams
    /**
     * Stays null until a detail fetch succeeds; buildCommentsObservable uses it to choose between
     * the combined first load and a comments-only load.
     */
    private var message: Message? = null
    /**
     * Set by bindHeader; the refresh callback treats null as "header not built yet" and runs the
     * full setup instead of a rebind.
     */
    private var headerHolder: ExposureViewHolder<Any>? = null

    @BindView(R.id.cb_sync_personal_update)
    lateinit var cbSync: CheckBox

    private lateinit var adapterPresenter: CommentListPresenter
    private var commentPresenter: CommentInputPresenter? = null
    private var commentEventHandler: CommentEventHandler? = null

    @BindView(R.id.lay_user_action)
    lateinit var layUserAction: ViewGroup

    private var fromFeed: Boolean = false
    private var ugcStyleType: StyleType? = null
    private var recommendSubtitle: String = ""
    private lateinit var headerProvider: MessageViewHolderFactory

    private var userActionPresenter: UserActionBarPresenter? = null
    private var sharing = false
    /**
     * The first publish failure without a reply candidate only sets this flag; later failures
     * trigger a permission check.
     */
    private var checkedOnce: Boolean = false
    /**
     * Kept so the dislike menu can be filled in whichever comes last, menu creation or the detail
     * response.
     */
    private var optionsMenu: Menu? = null

    private val readableBinder = ReadableBinder(this)

    /**
     * Replaced on every toggle, so it is a var and onDestroy cancels the newest set.
     */
    private var animatorSet = AnimatorSet()

    /**
     * Returns false when there is neither a parcelable param nor both an id and a type extra;
     * otherwise the result is param.isValid().
     */
    override fun checkIntent(intent: Intent): Boolean {
        var param: CommentLaunchParams? = intent.getParcelableExtra("messageParam")
        if (param != null) {
            // Scroll option and host type reach the presenter only through the parcelable path.
            presenter.withOptions(param.scrollOption)
                    .hostType(param.messageType)
        } else {
            val id = Navigator.getIdExtra(intent)
            val type = Navigator.getTypeExtra(intent)
            if (id.isNullOrEmpty() || type.isNullOrEmpty()) {
                return false
            }
            param = CommentLaunchParams(id, type)
            // userRef is read only in the fallback path; a parcelable param keeps its own value.
            val userRef = intent.getStringExtra("userRef")
            if (userRef != null) {
                param.userRef = userRef
            }
        }
        // Both branches leave param non-null here.
        this.param = param!!
        sharing = Navigator.isShareIntent(intent)
        fromFeed = intent.getBooleanExtra("MESSAGE_FROM_FEED", false)
        ugcStyleType = intent.getSerializableExtra("SOURCE_UGC_STYLE_TYPE") as StyleType?
        recommendSubtitle = intent.getStringExtra("SOURCE_UGC_RECOMMEND_SUBTITLE") ?: ""
        return param.isValid()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The dislike menu gets the item first; if it declines, or no message is loaded yet, the
        // item goes to the superclass.
        return (message?.let { FeedCardDislikeMenu.handleMenuItem(this, item, it) } ?: false) || super.onOptionsItemSelected(item)
    }

    override fun setupToolbar(toolbar: Toolbar) {
        super.setupToolbar(toolbar)
        if (param.isValid()) {
            // A title resource is chosen by type, and any type other than the two named ones gets
            // the personal-update detail title.
            tvToolbarTitle.setText(when (param.messageType) {
                "OFFICIAL_MESSAGE" -> R.string.activity_title_message
                "ANSWER" -> R.string.activity_title_answer_comment
                else -> R.string.activity_title_personal_update_detail
            })
        }
        // A toolbar tap scrolls the page; if the scroll stops away from the top, the title fades
        // back in and the user bar fades out.
        toolbar.setOnClickListener({ onToolbarTap(object : PageSmoothScroller.ScrollCallback() {
            override fun onStop(atTop: Boolean) {
                if (!atTop) {
                    toggleUserAction(false)
                }
            }
        }) })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        optionsMenu = menu
        applyNightMode()
        return true
    }

    private fun applyNightMode() {
        // The menu is changed only for a UserMessage that is not an answer, and only when
        // populateMenu reports success; only then are show-as-action flags cleared and the menu
        // tinted.
        message?.takeIf { it.type != "ANSWER" && it is UserMessage }
                ?.takeIf { FeedCardDislikeMenu.populateMenu(optionsMenu, it as UserMessage) }
                ?.let {
                    FeedCardDislikeMenu.clearShowAsAction(optionsMenu!!)
                    tintMenu(optionsMenu!!)
                }
    }

    override fun setupContent() {
        super.setupContent()

        //setup adapter
        val listPresenter = CommentListPresenter(presenter, this)
                .apply { createTitles() }
        // pageNavigator must hold the list adapter before listView.setAdapter uses it further
        // down.
        pageNavigator = listPresenter.adapter
        adapterPresenter = listPresenter

        // Paging from the list goes through buildCommentsObservable, the same source the input
        // presenter uses.
        listView = object : CommentFloatingHeaderPresenter(presenter) {
            override fun loadComments(lastLoadDataKey: Any?): Observable<CommentListResponse> {
                return buildCommentsObservable(lastLoadDataKey)
            }
        }.createRecyclerView(this)
        layRefresh.setRecyclerView(listView)
        // Refetches the detail. If a header already exists it is only rebound; otherwise the
        // one-time comment setup runs from here.
        layRefresh.doneCallback = object : VoidCallback {
            override fun call() {
                MessageApi.fetchMessageDetail(param.messageId, param.messageType, param.userRef, param.extraId, param.topicId)
                        .bindLifecycle(this@MessageActivity)
                        .subscribe {
                            setMessage(it)
                            if (headerHolder != null) {
                                refreshAll()
                            } else {
                                setupCommentPresenter(it)
                            }
                        }
            }
        }
        listView.setAdapter(pageNavigator)
        reloadContent()

        listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only UGC headers drive the bar, and only after bindUserAction has created its
                // presenter.
                if (userActionPresenter == null || headerHolder !is UgcViewHolder) {
                    return
                }
                // For example, a 400px header plus 30px padding gives 430: an offset of 430 shows
                // the bar and 429 hides it.
                val threshold = (headerHolder as UgcViewHolder).layUgcHeader.height + ResUtil.getDimensionPixelSize(R.dimen.jike_list_common_padding)
                // Despite the name, this is the distance scrolled from the top.
                val remaining = recyclerView.computeVerticalScrollOffset()
                val visible = remaining >= threshold
                userActionPresenter?.let { it.setFollowVisible(visible) }
                toggleUserAction(visible)
            }
        })

        // bindHeader reads headerProvider, so it must be assigned before the first detail response
        // is handled.
        headerProvider = object : MessageViewHolderFactory(ugcStyleType, recommendSubtitle) {
            override fun onDetailClick() {
                refreshAll()
            }
        }
    }

    private fun bindUserAction(user: User) {
        // Overwrites the user's ref with the launch userRef, which can be null.
        user.ref = param.userRef

        userActionPresenter = UserActionBarPresenter(layUserAction)
                .apply {
                    setUser(user)
                    bindClickHandler()
                }
    }

    private fun toggleUserAction(visible: Boolean) {
        // onScrolled calls this on every scroll step; these early returns skip a new fade when the
        // wanted side is already visible.
        if (visible && layUserAction.visibility == View.VISIBLE) {
            return
        }
        if (!visible && tvToolbarTitle.visibility == View.VISIBLE) {
            return
        }
        // Cancels the running fade before a new set is built, so two fades never fight over
        // the same alpha values. A fresh set is used on every call, so no earlier listener or
        // child remains.
        AnimatorUtils.cancelAnimator(animatorSet, true)
        animatorSet = AnimatorSet()
        // Both fades start from the current alpha, so a fade cancelled halfway continues from
        // where it stopped.
        val anim1 = ObjectAnimator.ofFloat(layUserAction, "alpha", layUserAction.alpha, (if (visible) 1 else 0).toFloat())
        val anim2 = ObjectAnimator.ofFloat(tvToolbarTitle, "alpha", tvToolbarTitle.alpha, (if (visible) 0 else 1).toFloat())
        animatorSet.playTogether(anim2, anim1)
        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            // The incoming view is made visible at alpha 0 when the fade begins.
            override fun onAnimationStart(animation: Animator) {
                if (visible) {
                    layUserAction.visibility = View.VISIBLE
                    layUserAction.alpha = 0f
                } else {
                    tvToolbarTitle.visibility = View.VISIBLE
                    tvToolbarTitle.alpha = 0f
                }
            }

            // When the fade ends, exactly one of the bar and the title is visible.
            override fun onAnimationEnd(animation: Animator) {
                layUserAction.visibility = if (visible) View.VISIBLE else View.GONE
                tvToolbarTitle.visibility = if (visible) View.GONE else View.VISIBLE
            }
        })
        // Both fades last 200 ms.
        animatorSet.duration = 200
        animatorSet.start()
    }

    private fun buildCommentsObservable(lastLoadDataKey: Any?): Observable<CommentListResponse> {
        // First load: the detail request and the first comment page are combined into one stream.
        if (message == null) {
            val messageObs = MessageApi.fetchMessageDetail(param.messageId, param.messageType, param.userRef, param.extraId, param.topicId)
                    .doOnNext { message: Message ->
                        setMessage(message)

                        (message as? UserMessage)?.user?.let { user ->
                            presenter.candidateReplyUser(user)
                            // Answers register a reply candidate but get no user action bar.
                            if (message !is Answer) {
                                bindUserAction(user)
                            }
                        }
                        setupCommentPresenter(message)
                    }
            // The related list is always an empty list here, so this pairs a constant with the
            // comment page.
            val relatedAndCommentObs = Observables.combineLatest(
                    emptyRelatedList(),
                    MessageApi.listPrimaryComments(param.messageId, param.messageType, param.topicId, lastLoadDataKey))
            // A comment page is emitted only once both the detail and the comments have emitted,
            // after the related presenter is bound with the message.
            return Observables.combineLatest(messageObs, relatedAndCommentObs) { message, (relatedMessages, comments) ->
                adapterPresenter.relatedPresenter?.bind(message, relatedMessages)
                comments
            }
        } else {
            // Later pages use the loaded message's own id and type, not the launch params.
            return MessageApi.listPrimaryComments(message!!.id, message!!.type, param.topicId, lastLoadDataKey)
        }
    }

    private fun setMessage(msg: Message) {
        message = msg
        // Tags the message with this page's source and current page names for use in later
        // requests.
        msg.setPageName(sourcePageName, currentPageName)
    }

    private fun emptyRelatedList(): Observable<List<Message>> {
        return Observable.just(arrayListOf())
    }

    private fun setupCommentPresenter(message: Message) {
        // Makes setup happen once, even though both the first load and the refresh callback call
        // it.
        if (commentPresenter != null) {
            // already setup comment presenter
            return
        }
        if (message is Answer) {
            // Answers allow up to 1000 characters; the existing text is applied again after the
            // limit changes.
            layInput.setMaxChCount(1000)
            layInput.setText(layInput.text)
        }
        presenter.inputLayout(layInput)
        // For comment-forbidden messages the sync checkbox is hidden instead of bound.
        if (!message.isCommentForbidden) {
            presenter.syncCheckBox(cbSync)
        } else {
            cbSync.visibility = View.GONE
        }
        commentPresenter = object : CommentInputPresenter(presenter, this, message.enablePictureComments(),
                message.id, CommentHelper.getCommentTip(message)) {
            override fun loadComments(lastLoadDataKey: Any?): Observable<CommentListResponse> {
                return buildCommentsObservable(lastLoadDataKey)
            }

            // Input stays disabled for messages that forbid comments.
            override fun isInputDisabled(): Boolean = message.isCommentForbidden
        }
        commentEventHandler = CommentEventHandler(this, presenter.adapter, message)
        // bindHeader sets headerHolder before its own refreshAll, so that call cannot meet a null
        // holder.
        bindHeader(message)
        readableBinder.setReadable(message)
        // A share intent opens the share flow once, because this setup runs only once.
        if (sharing) {
            Navigator.shareMessage(this, message)
        }
        // The jump dialog appears only for messages opened from the feed that have a jump url,
        // while the stored flag is unset; a missing flag counts as false.
        if (fromFeed && message.hasJumpUrl()
                && !ServiceHub.storeService.getOrDefault("weibo_jump_negative_button_click", false)
        ) {
            DialogUtil.showWeiboJumpDialog(this, message)
        }

        // The message now exists, so the dislike menu can be filled if the menu was created
        // earlier.
        applyNightMode()
    }

    override fun onResume() {
        super.onResume()
        // Registration, and the draft restore, are paired with onPause below.
        readableBinder.registerReadable()
        commentPresenter?.restoreDraft()
    }

    override fun onPause() {
        super.onPause()
        readableBinder.unregisterReadable()
        commentPresenter?.saveCurrentDraft()
    }

    override fun onDestroy() {
        super.onDestroy()
        commentEventHandler?.unregister()
        AnimatorUtils.cancelAnimator(animatorSet, true)
    }

    @Suppress("UNCHECKED_CAST")
    private fun bindHeader(message: Message) {
        // The header holder is built against the list and its adapter, and its view is handed to
        // the presenter as the list header.
        val uggHolder = headerProvider.createViewHolder(listView as ViewGroup, pageNavigator as ItemList<Any>, message)
        presenter.headerView(uggHolder.itemView)
        headerHolder = uggHolder
        refreshAll()
        adapterPresenter.setHeader(message)
    }

    override fun onCountChanged(count: Int) {
        // Throws if called before setupCommentPresenter has run.
        commentPresenter!!.selectComment(count)
    }

    override fun onCommentUpdated(comment: Comment) {
        Navigator.openCommentConversation(this, comment, message!!.sourcePageName())
    }

    override fun refreshAll() {
        // Requires both the header and the message; a null in either throws.
        val (holder, msg) = headerHolder!! to message!!
        holder.bind(msg, 0)
    }

    override fun onLikeChanged(count: Int, like: Boolean, comment: Comment) {
        // Only a positive count together with like=true triggers refreshWhenVisible.
        if (count > 0 && like) {
            refreshWhenVisible()
        }
        message?.let {
            // count is added as given, so -1 lowers the count by one; the event then carries the
            // updated message to other subscribers.
            it.commentCount += count
            refreshAll()
            EventBusHelper.post(MessageEvent(message!!, pageNavigator))
        }
    }

    override fun onCommentAdded(count: Int, data: Any?) {
        headerHolder?.notifyExposure(count, data)
    }

    /**
     * The body map can carry null content or a null replyToCommentId; unwrapData turns the
     * response into the created Comment.
     */
    override fun publish(text: String?, sendingPicture: SendingPicture, commentId: String?, syncPersonal: Boolean): Observable<Comment> {
        return message!!.let {
            MessageApi.addComment(it.id,
                    it.type,
                    it.sourcePageName(),
                    sendingPicture, mapOf(
                    "content" to text,
                    "replyToCommentId" to commentId,
                    "syncToPersonalUpdates" to syncPersonal))
                    .compose(RxUtil.unwrapData())
        }
    }

    override fun onPublishFailed(replyCommentId: String?) {
        // First failure without a candidate: the flag is only set. Second failure, or any failure
        // with a candidate: comment permission is checked.
        if (checkedOnce || presenter.hasCandidate) {
            message!!.let {
                MessageApi.checkCommentPermission(it.id, it.type, replyCommentId)
                        .bindLifecycle(this)
                        .subscribe()
            }
        } else {
            checkedOnce = true
        }
    }

    override fun getPageName(): String {
        // Unknown types are suffixed, so a type "X" yields "X_DETAIL".
        return when (param.messageType) {
            "ANSWER" -> {
                "ANSWER_COMMENTS_DETAIL"
            }
            "OFFICIAL_MESSAGE" -> {
                "MESSAGE_DETAIL"
            }
            else -> {
                "${param.messageType}_DETAIL"
            }
        }
    }

    /**
     * Shared pictures are sent into the comment input; nothing happens before setup.
     */
    @Subscribe
    fun onEvent(event: ShareData) {
        commentPresenter?.sendPicture(event.uri)
    }

    @Subscribe
    fun onEvent(e: FeedMessageHolder) {
        // Closes this page when the event refers to the message shown here, as judged by Message
        // equality.
        if (e.message == message) {
            finish()
        }
    }

    /**
     * Automatic page tracking is switched off for this page.
     */
    override fun isPageTrackingDisabled() = true
}
