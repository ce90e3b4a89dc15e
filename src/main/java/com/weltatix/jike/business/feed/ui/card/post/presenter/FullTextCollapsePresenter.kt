/*
 * Reports a CollapseTextView's switch to expanded as a "view_full_text" click on the message bound
 * at that moment.
 */
package com.weltatix.jike.business.feed.ui.card.post.presenter

import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.Trackable
import com.weltatix.jike.data.server.meta.type.message.UgcMessage
import com.weltatix.jike.view.widget.CollapseTextView

object FullTextCollapsePresenter {

    /**
     * The message comes from a supplier rather than a value, so the listener, set once, reads the
     * message bound when the toggle fires.
     */
    fun bindCollapsible(ctv: CollapseTextView, getMessage: () -> UgcMessage?) {
        ctv.setLineLimits(8, 4)
        ctv.enableScrollToTop()
        // only expanding the text is tracked
        ctv.setOnCollapseChangeListener { collapsed ->
            getMessage()
                    ?.takeIf { !collapsed }
                    ?.also {
                        ServiceHub.statService.trackClick(it as Trackable, "view_full_text")
                    }
        }


    }
}
