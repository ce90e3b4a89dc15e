/*
 * Keeps a stack of bottom comment panels inside one FrameLayout and ties them to the hosting
 * activity's lifecycle. show() releases whatever is stacked and pushes a fresh top-level
 * BottomCommentPopup. A click on a comment in that panel pushes a CommentTabPresenter detail panel
 * on top. finish() dismisses the top panel and runs the end callback once the stack is empty.
 * Resume, pause and destroy events go to every stacked panel, and the resumed flag lets panels
 * created later start in the right state.
 */
package com.weltatix.jike.business.comment.ui.embedded

import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.data.server.meta.type.message.Comment
import io.reactivex.Observable

open class CommentPresenter(private val container: FrameLayout,
                            private val commentOwner: CommentOwner,
                            private val commentName: String = "评论") : LifecycleObserver {
    /**
     * Panels from bottom to top; the last element is the visible one.
     */
    private val presenters = ArrayList<BottomCommentPopupBase>()

    init {
        // The container's context must resolve to an AppCompatActivity, whose lifecycle then
        // drives the annotated methods below.
        val activity = ContextUtils.getAppCompatActivity(container.context)
        activity.lifecycle.addObserver(this)
    }

    fun show(scrollToBottom: Boolean = false) {
        // Any panel already on the stack is released and dropped from view before the new one is
        // shown.
        for (old in presenters) {
            old.onPaused()
            old.release()
        }
        presenters.clear()
        container.removeAllViews()
        // height of a 16:9 area at full screen width
        val videoHeight = (DisplayUtil.screenWidth / 1.7777778f).toInt()
        // Example: screenWidth 1080 gives 1080 / 1.7777778 = 607.5, truncated to 607; with
        // contentHeight 1800 the panel gets 1193.
        val height = DisplayUtil.contentHeight - videoHeight

        val presenter = object : BottomCommentPopup(height, container, commentOwner) {
            init {
                presenter.emptyHint = "目前还没有$commentName"
            }

            override val titleBackground: Int?
                get() = pageLimit

            override fun onCommentClicked(owner: CommentOwner, comment: Comment) {
                // A detail panel opens only from the first-level panel; clicks while a detail is
                // already stacked are ignored.
                if (presenters.size != 1) {
                    return
                }
                // The lower panel stays non-deletable while the detail covers it; finish() turns
                // this back on when the detail goes away.
                presenters[0].setDeletable(false)
                val commentPresenter = object : CommentTabPresenter(height, this@CommentPresenter.container, owner, comment) {
                    init {
                        presenter.emptyHint = "目前还没有$commentName"
                    }

                    override val title: String
                        get() = "${commentName}详情"

                    override fun titles(): Pair<String, String> = "热门$commentName" to "全部回复"

                }

                // A panel created while the activity is already resumed would miss ON_RESUME, so
                // it is resumed by hand.
                if (resumed) {
                    commentPresenter.onResumed()
                }
                presenters.add(commentPresenter)
            }

            override val title: String
                get() = "全部$commentName"

            override fun titles(): Pair<String, String> = "热门$commentName" to "最新$commentName"

        }
        if (scrollToBottom) {
            presenter.scrollToTop()
        }
        if (resumed) {
            presenter.onResumed()
        }
        presenters.add(presenter)

    }

    private val topPresenter: BottomCommentPopupBase?
        get() {
            val size = presenters.size
            return if (size == 0) {
                null
            } else presenters[size - 1]
        }

    /**
     * Returns false, and never calls endCallback, when the stack is empty. The remove() check
     * inside the dismiss callback keeps a panel that a later show() already took off the stack
     * from being paused and released a second time.
     */
    fun finish(until: Boolean = false, endCallback: (() -> Unit)): Boolean {
        if (until) {
            // Everything but the top panel, e.g. with three panels indices 0 and 1 go and index 2
            // stays.
            val toReleases = presenters.filterIndexed { index, _ -> index < presenters.size - 1 }
            for (toRelease in toReleases) {
                toRelease.removeFromContainer()
                toRelease.onPaused()
                toRelease.release()
            }
            presenters.removeAll(toReleases)
        }
        val topPresenter = topPresenter ?: return false
        topPresenter.dismiss {
            if (presenters.remove(topPresenter)) {
                topPresenter.onPaused()
                topPresenter.release()
                if (presenters.isEmpty()) {
                    endCallback()
                } else {
                    val presenter1 = presenters[presenters.size - 1]
                    presenter1.setDeletable(true)
                }
            }
        }
        return true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Panels are released but left in the list.
        Observable.fromIterable(presenters).subscribe { it.release() }
    }

    private var resumed: Boolean = false

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        Observable.fromIterable(presenters).subscribe { it.onResumed() }
        resumed = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        Observable.fromIterable(presenters).subscribe { it.onPaused() }
        resumed = false
    }

    /**
     * Used as the top-level panel's title background; null by default, and subclasses may override
     * it.
     */
    protected open val pageLimit: Int? = null
}
