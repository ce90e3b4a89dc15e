/*
 * Presents a link preview view to the post editor as a LinkInfo input, with LinkInfo.NONE meaning
 * no link. Links reported by the view and links passed to setInput share one subject. observeLinks
 * forwards only those whose URL differs from the last one it saw, and it reveals the view for real
 * links. Tapping add opens LinkInputActivity for a result, and the returned url goes through
 * addLink. addLink loads a link only when it is non-empty and checker passes.
 */
package com.weltatix.jike.business.personalupdate.create.ui.input

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.weltatix.jike.business.personalupdate.create.ui.Converter
import com.weltatix.jike.business.personalupdate.create.ui.LinkInputActivity
import com.weltatix.jike.business.personalupdate.create.ui.LinkReferView
import com.weltatix.jike.core.transfer.IntentResultHelper
import com.weltatix.jike.data.server.meta.LinkInfo
import com.weltatix.jike.helper.bindLifecycle
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class LinkPresenter(
    private val linkRefer: LinkReferView,
    private val lifecycleOwner: LifecycleOwner,
    private val checker: () -> Boolean,
    isLinkTipShown: () -> Boolean) : Converter<LinkInfo, LinkInfo?> {

    companion object {
        /**
         * This lives in the companion, so the value is shared by every LinkPresenter instance.
         */
        private var lastLink: String? = null
    }

    private val subject = PublishSubject.create<LinkInfo>()
    /**
     * This holds the filter state for observeLinks, so all subscriptions share it. Because it
     * starts as NONE, an initial NONE is dropped, a first link A passes, a repeated A is dropped,
     * and a later NONE passes.
     */
    private var linkInfo: LinkInfo = LinkInfo.NONE

    override val output: LinkInfo? get() = linkRefer.currentLinkInfo()?.takeIf { it != LinkInfo.NONE }

    init {
        linkRefer.observeLinkInfo().bindLifecycle(lifecycleOwner).subscribe { linkInfo ->
            subject.onNext(linkInfo)
        }
        linkRefer.observeAddClicks().bindLifecycle(lifecycleOwner).subscribe {
            val intent = Intent(it, LinkInputActivity::class.java)
            // isLinkTipShown is evaluated afresh on each click.
            intent.putExtra("data", isLinkTipShown())
            // The cast requires each click to emit a FragmentActivity.
            IntentResultHelper(it as FragmentActivity).requestResult(intent).bindLifecycle(lifecycleOwner).subscribe { bundle ->
                val url = bundle.getString("url")
                // A missing url becomes an empty string, which addLink ignores.
                addLink(url ?: "")
            }
        }
    }

    fun addLink(link: String) {
        if (link.isNotEmpty() && checker()) {
            linkRefer.loadLink(link)
            lastLink = link
        }
    }

    override fun setInput(t: LinkInfo) {
        // NONE clears the view without consulting checker. A real link is shown only if checker
        // passes, but it is emitted either way.
        t.takeIf { it != LinkInfo.NONE }?.let {
            if (checker()) {
                linkRefer.showLinkInfo(it)
            }
        } ?: linkRefer.clear()
        subject.onNext(t)
    }

    fun observeLinks(): Observable<LinkInfo> = subject
        .filter {
            val diff = linkInfo.linkUrl != it.linkUrl
            linkInfo = it
            diff
        }
        .doOnNext { if (it != LinkInfo.NONE) linkRefer.setLinkVisible(true) }

    // The names the create-post presenter uses.
    fun changes(): Observable<LinkInfo> = observeLinks()

    fun update(t: LinkInfo) = setInput(t)

    fun applyLink(link: String) = addLink(link)

    val current: LinkInfo?
        get() = output
}
