/*
 * Shows one question with its paged answer list. checkIntent reads the id, an optional topic and a
 * share flag from the intent. setupContent builds the list, the sort control and the repost and
 * share buttons, then fetches the question. When the question arrives, bindQuestion stores it,
 * installs the header, saves the sort order and refreshes the list. The question field is read by
 * the click handlers, the menu and the page loader, and while it is still null they do nothing or
 * leave answers without a question.
 */
package com.weltatix.jike.business.question.ui

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView

import com.jakewharton.rxbinding2.view.RxView

import com.weltatix.jike.business.feed.holder.FeedMessageHolder
import com.weltatix.jike.business.feed.ui.card.FeedCardDislikeMenu
import com.weltatix.jike.business.feed.ui.card.post.viewholder.AnswerViewHolder
import com.weltatix.jike.business.question.event.ResponseEvent
import com.weltatix.jike.business.question.ui.presenter.CommentSortPresenter
import com.weltatix.jike.business.question.ui.presenter.QuestionDetailHeaderPresenter
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.data.server.meta.type.message.Answer
import com.weltatix.jike.data.server.meta.type.message.Question
import com.weltatix.jike.data.server.response.questionanswer.AnswerListResponse
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.StyleType
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.QuestionApi
import com.weltatix.jike.model.api.AnswerApi
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.view.widget.LinearLayoutManagerWithLastChildMatchStyle
import com.weltatix.jike.view.widget.LoadMoreListView
import com.weltatix.jike.view.widget.refresh.PullRefreshLayout
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.TouchFeedback
import com.weltatix.jike.widget.view.ViewDecorator

import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.Subscribe

class QuestionDetailActivity : RgGenericActivity<Answer>() {

    private var questionId: String? = null
    private var topicId: String? = null
    private var question: Question? = null
    /**
     * Built on first access, which is the tvOrder read in setupContent.
     */
    private val questionDetailHeaderPresenter: QuestionDetailHeaderPresenter by lazy { QuestionDetailHeaderPresenter(activity()) }
    /**
     * Assigned in setupContent after setupList; requestPage reads it on every page load, so it
     * must be set before the first page is requested.
     */
    private lateinit var orderPresenter: CommentSortPresenter
    /**
     * Stays null until onCreateOptionsMenu runs. That can happen before or after the question
     * loads, so both paths call updateMenu.
     */
    private var menu: Menu? = null
    @BindView(R.id.lay_container)
    lateinit var layContainer: ViewGroup
    @BindView(R.id.lay_refresh)
    lateinit var layRefresh: PullRefreshLayout<Answer>
    @BindView(R.id.lay_repost)
    lateinit var layRepost: View
    @BindView(R.id.lay_share)
    lateinit var layShare: View
    /**
     * When true, bindQuestion opens the share flow as soon as the question is loaded.
     */
    private var shareOnOpen: Boolean = false
    @BindView(R.id.tv_question_action)
    lateinit var tvQuestionAction: TextView
    private var actionClickDisposable: Disposable? = null

    override fun getLayoutResId(): Int
        {
            return R.layout.activity_question_detail
        }

    override fun getPageName(): String
        {
            return "QUESTION_DETAIL"
        }

    /**
     * Only a non-empty questionId makes this return true. topicId may be null and is passed
     * unchanged to both API calls.
     */
    override fun checkIntent(intent: Intent): Boolean {
        questionId = Navigator.getIdExtra(intent)
        shareOnOpen = Navigator.isShareIntent(intent)
        topicId = intent.getStringExtra("topicId")
        return !questionId.isNullOrEmpty()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Pairs with the unregister in onDestroy. Without it, the @Subscribe onEvent at the bottom
        // never receives a ResponseEvent.
        EventBusHelper.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    override fun setupContent() {
        super.setupContent()
        setupList()
        // CommentSortPresenter takes mRecyclerView and mAdapter, so it can only be built after
        // setupList has created them.
        val view = questionDetailHeaderPresenter.tvOrder
        orderPresenter = CommentSortPresenter(mRecyclerView, mAdapter, view)
        orderPresenter.initOrderTextView(questionDetailHeaderPresenter.tvOrder, false)
        TouchFeedback.attachTouchFeedback(tvQuestionAction, ScaleTouchFeedback())
        TouchFeedback.attachTouchFeedback(layShare, ScaleTouchFeedback())
        TouchFeedback.attachTouchFeedback(layRepost, ScaleTouchFeedback())
        RxView.clicks(layRepost)
                .bindLifecycle(activity())
                .subscribe { question?.let { q ->
                    Navigator.openRepostMessage(activity(), q)
                    ServiceHub.statService()
                            .trackClick(q, "repost_content")
                } }
        RxView.clicks(layShare)
                .bindLifecycle(activity())
                .subscribe { question?.let { Navigator.shareMessage(activity(), it) } }
        // The !! relies on checkIntent accepting only a non-empty id. The fetched question goes to
        // bindQuestion.
        QuestionApi.getQuestion(questionId!!, topicId)
                .bindLifecycle(activity())
                .subscribe { this.bindQuestion(it) }
    }

    private fun setupList() {
        mRecyclerView = object : LoadMoreListView<Answer, AnswerListResponse>(activity()) {
            // The sort order is read on each request, so a changed order applies to the next page
            // that is fetched.
            override fun requestPage(loadMoreKey: Any?): Observable<AnswerListResponse> {
                return AnswerApi
                        .listAnswers(questionId!!, orderPresenter.getSortOrder().value, topicId, loadMoreKey)
                        .doOnNext({
                            // Attaches the current question to each answer so its holder can reach
                            // it. Pages loaded before the question arrives get null here.
                            for (answer in it.data) {
                                answer.question = question
                            }
                        })
            }

            override fun createLayoutManager(): RecyclerView.LayoutManager {
                return object : LinearLayoutManagerWithLastChildMatchStyle(context, true) {
                    /**
                     * Reads the activity's adapter at call time. The adapter is assigned just
                     * after this list view is created.
                     */
                    override fun getItemCounter(): BaseListAdapter<*,*> {
                        return this@QuestionDetailActivity.mAdapter
                    }
                }
            }
        }
        mAdapter = object : AnswerFeedAdapter() {
            // Hides the header's comment section while no answers are loaded.
            override fun onLoadFinished() {
                questionDetailHeaderPresenter.setCommentsVisible(!mAdapter.isDataEmpty)
            }

            // After the base adapter handles a feed message event, the button returns to the
            // not-answered style and comment visibility follows whether any data remains.
            override fun onEvent(event: FeedMessageHolder) {
                super.onEvent(event)
                updateActionButton(false)
                questionDetailHeaderPresenter.setCommentsVisible(!mAdapter.isDataEmpty)
            }
        }
        mRecyclerView.setAdapter(mAdapter)
        layRefresh.setRecyclerView(mRecyclerView)
    }

    /**
     * Runs once per fetch from setupContent. A null or empty userAnswerId gives the add-answer
     * style; any other value gives the view-my-answer style.
     */
    private fun bindQuestion(q: Question) {
        q.setPageName(sourcePageName, currentPageName)
        question = q

        val userAnswerId = q.userAnswerId
        updateActionButton(!userAnswerId.isNullOrEmpty())
        mAdapter.setHeader {
            val v = questionDetailHeaderPresenter.getView()
            AnswerViewHolder(v, mAdapter, StyleType.COMMON_QA)
        }

        questionDetailHeaderPresenter.bind(q)
        orderPresenter.saveSortOrder()
        // The refresh comes after question is assigned, so requestPage attaches this question to
        // the answers instead of null.
        mRecyclerView.refresh()

        //question dislike
        updateMenu()
        // shareOnOpen is never reset, so every call of bindQuestion opens sharing again.
        if (shareOnOpen) {
            Navigator.shareMessage(this, q)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menu = menu
        updateMenu()
        return true
    }

    /**
     * The local copy allows a smart cast. Menu items are cleared of show-as-action and tinted only
     * when a question exists and populateMenu returns true.
     */
    private fun updateMenu() {
        val question = question
        if (question != null
                && FeedCardDislikeMenu.populateMenu(menu, question)) {
            menu?.let {
                FeedCardDislikeMenu.clearShowAsAction(it)
                tintMenu(it)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val question = question
        // Falls back to the base handling when no question is loaded or the dislike menu does not
        // consume the item.
        return if (question != null && FeedCardDislikeMenu.handleMenuItem(this, item, question)) {
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun initStatusBarState() {
        super.initStatusBarState()
        // Applied after the base status bar setup, so the container's top margin accounts for the
        // status bar.
        StatusBarUtils.setContentTopMargin(layContainer)
    }

    /**
     * Each call replaces the previous click subscription, which is bound to the activity lifecycle.
     * The click reads question when tapped, so a null question makes the tap do nothing.
     */
    private fun updateActionButton(hasAnswer: Boolean) {
        if (hasAnswer) {
            tvQuestionAction.text = "查看我的回答"
        } else {
            tvQuestionAction.text = "添加回答"
        }
        if (hasAnswer) {
            ViewDecorator.newStroke(R.color.jike_divider_gray)
                    .setCornerRadius(8f)
                    .applyTo(tvQuestionAction)
            tvQuestionAction.setTextColor(activity().color(R.color.jike_text_medium_gray))
        } else {
            ViewDecorator.newCornerFill(R.color.jike_yellow)
                    .setRadius(8f)
                    .applyTo(tvQuestionAction)
            tvQuestionAction.setTextColor(activity().color(R.color.text_dark_gray))
        }
        actionClickDisposable?.dispose()
        actionClickDisposable = RxView.clicks(tvQuestionAction)
                .bindLifecycle(activity())
                .subscribe {
                    question?.let {
                        // hasAnswer is captured when the button is updated, not re-read from the
                        // question at tap time. userAnswerId, however, is read from the current
                        // question.
                        if (hasAnswer) {
                            Navigator.openAnswerDetail(activity(), it.userAnswerId)
                        } else {
                            Navigator.openCreateAnswer(activity(), it)
                        }
                    }
                }
    }

    /**
     * Stores the refetched question directly instead of going through bindQuestion. Page names,
     * header binding and share-on-open are not repeated, and the button is set to answered
     * whatever userAnswerId holds.
     */
    @Subscribe
    fun onEvent(event: ResponseEvent) {
        QuestionApi.getQuestion(questionId!!, topicId)
                .bindLifecycle(activity())
                .subscribe {
                    question = it
                    reloadContent()
                    updateActionButton(true)
                }
    }
}
