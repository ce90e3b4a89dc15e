/*
 * Shows one answer. checkIntent reads the answer id and share flag, and setupContent requests the
 * answer through AnswerApi, bound to the activity lifecycle. When the answer arrives, bindAnswer
 * fills the header presenter, the rich-text adapter, the action layout and a card view holder. The
 * answer field is shared state: the AnswerCard host reads it on each call, and event-bus handlers
 * replace or update it later. The action layout is refreshed from it on each change.
 */
package com.weltatix.jike.business.question.ui

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.feed.holder.FeedMessageHolder
import com.weltatix.jike.business.feed.ui.card.action.AnswerAbility
import com.weltatix.jike.business.feed.ui.card.action.AnswerCard
import com.weltatix.jike.business.feed.ui.card.post.viewholder.AnswerViewHolder
import com.weltatix.jike.business.question.event.AnswerSenderEvent
import com.weltatix.jike.business.question.ui.presenter.AnswerDetailHeaderPresenter
import com.weltatix.jike.business.question.ui.presenter.AnswerVotePresenter
import com.weltatix.jike.business.question.ui.richtext.render.AnswerRichTextAdapter
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.scaffold.adapter.PageSmoothScroller
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.type.message.Answer
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.event.MessageEvent
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.StyleType
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.AnswerApi
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.view.widget.action.ActionLayoutPresenter
import com.weltatix.jike.view.widget.action.ActionLayoutStub
import io.belvinor.jellow.R
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.Subscribe

class AnswerDetailActivity : RgGenericActivity<Answer>() {

    override fun getPageName(): String
        = "ANSWER_DETAIL"

    override fun isPageTrackingDisabled(): Boolean
        = true

    override fun getLayoutResId(): Int
        = R.layout.activity_answer_detail

    @BindView(R.id.rlv)
    lateinit var answerRecyclerView: RecyclerView
    private val answerAdapter: AnswerRichTextAdapter by lazy { AnswerRichTextAdapter() }

    /**
     * Built on first use. bindAnswer installs its rootView as the adapter's header.
     */
    private val headerPresenter: AnswerDetailHeaderPresenter by lazy { AnswerDetailHeaderPresenter(answerRecyclerView) }

    private val votePresenter: AnswerVotePresenter by lazy { AnswerVotePresenter(activity()) }

    @BindView(R.id.layContainer)
    lateinit var layContainer: View

    @BindView(R.id.laySticky)
    lateinit var layActionContainer: View

    @BindView(R.id.layAction)
    lateinit var layAction: ActionLayoutStub

    /**
     * Inflated from list_item_answer with an empty item list. It serves as the AnswerCard host's
     * viewHolder and is bound each time an answer is bound.
     */
    private var cardViewHolder: AnswerViewHolder? = null
    /**
     * setupContent's !! assumes checkIntent has already stored a non-empty id.
     */
    private var answerId: String? = null

    /**
     * Null until the request succeeds. AnswerSenderEvent replaces it, and MessageEvent updates it
     * in place.
     */
    private var answer: Answer? = null

    /**
     * Taken from a share intent. While true, every bindAnswer call opens the comments screen.
     */
    private var showComments = false

    override fun setupContent() {
        super.setupContent()
        answerRecyclerView.adapter = answerAdapter
        // The !! relies on checkIntent having accepted the intent first.
        AnswerApi.getAnswer(answerId!!).bindLifecycle(activity())
                .subscribe(Consumer<Answer> {
                    answer = it
                    answer?.let { current ->
                        current.setPageName(sourcePageName, currentPageName)
                        bindAnswer(current)
                    }
                })
        // Created before the answer exists; it is bound later in bindAnswer.
        val itemView = ViewUtils.inflate(R.layout.list_item_answer, layContainer as ViewGroup)
        cardViewHolder = AnswerViewHolder(itemView,
                ItemList.EmptyItemList(), StyleType.PERSONAL_UPDATE_QA).apply {
            bindViews()
        }

        // The host reads the activity's answer on each call rather than capturing it, so answers
        // swapped in by events are used.
        val host = object : AnswerCard(activity(), this@AnswerDetailActivity) {
            override val viewHolder: ExposureViewHolder<out Message>?
                get() = cardViewHolder

            override fun getMessage(): Message? = getAnswer()

            override fun getAnswer(): Answer? {
                return this@AnswerDetailActivity.answer
            }

            // Shows vote details anchored to the visible rect of the sticky action container; does
            // nothing while no answer is loaded.
            override fun openDetail() {
                this@AnswerDetailActivity.answer?.let {
                    votePresenter.showVoteDetail(ViewUtils.getVisibleRect(layActionContainer), it)
                }
            }
        }
        layAction.setHost(host)
        ActionLayoutPresenter.bind(layAction)
    }

    override fun checkIntent(intent: Intent): Boolean {
        answerId = Navigator.getIdExtra(intent)
        showComments = Navigator.isShareIntent(intent)
        // Returning false for a missing or empty id rejects the intent.
        return !TextUtils.isEmpty(answerId)
    }

    override fun initStatusBarState() {
        super.initStatusBarState()
        // Pushes the content below the status bar.
        StatusBarUtils.setContentTopMargin(layContainer)
    }

    private fun bindAnswer(answer: Answer) {
        // The presenter is bound before its rootView is handed to the adapter as the header.
        headerPresenter.bind(answer)
        answerAdapter.setHeader(headerPresenter.rootView)
        answerAdapter.setAnswer(answer)
        layAction.setData(AnswerAbility(answer))
        if (showComments) {
            Navigator.openMessageComments(this, answer)
        }
        cardViewHolder?.bind(answer, 0)
    }

    @Subscribe
    fun onEvent(event: AnswerSenderEvent) {
        // Only the answer and the action layout are refreshed here; the header, adapter and card
        // keep the earlier data.
        answer = event.answer
        layAction.setData(AnswerAbility(event.answer))
    }

    @Subscribe
    fun onEvent(event: MessageEvent) {
        // Events this activity posted itself are skipped by identity.
        if (event.sender === this) {
            return
        }
        answer?.run {
            // updateSelf merges the incoming message into the current answer; nothing happens
            // before the answer has loaded.
            updateSelf(event.message)
            layAction.setData(AnswerAbility(this))
        }
    }

    @Subscribe
    fun onEvent(event: FeedMessageHolder) {
        // Closes the screen only when the holder's message is this exact answer instance.
        if (event.message === answer) {
            finish()
        }
    }

    override fun scrollToTop(callback: PageSmoothScroller.ScrollCallback?) {
        // The callback is not used; the list just scrolls to the first position.
        answerRecyclerView.smoothScrollToPosition(0)
    }
}
