/*
 * Builds a topic-detail tab that shows a web page. The tab's URL, a page name made from its type,
 * and the topic id go into the fragment arguments. Once the view is set up, the web view is set to
 * slide as a slider child and is handed to the depth tracker with that id.
 */
package com.weltatix.jike.business.main.ui.topicdetail

import android.view.View
import com.weltatix.jike.business.scroll.PageViewDepthTracker
import com.weltatix.jike.data.server.meta.topic.TopicTab
import com.weltatix.jike.ui.fragment.WebFragment
import io.belvinor.android.sdk.attr.withArguments
import io.belvinor.android.sdk.widget.slide.configSlideChildTypeSlider

class HybridTabFragment : WebFragment() {

    companion object {
        fun newInstance(topicId: String, tab: TopicTab): HybridTabFragment {
            // A tab whose type is "hot" gives the page name "TOPIC_DETAIL_TAB_HOT".
            return HybridTabFragment().withArguments(
                "url" to tab.url,
                "pageName" to "TOPIC_DETAIL_TAB_" + tab.type.toUpperCase(),
                "id" to topicId
            )
        }
    }

    private val topicId get() = arguments?.getString("id")

    override fun initView(view: View) {
        super.initView(view)
        val webLayout = webView
        // With no web view, both the slide setup and the depth tracking are skipped.
        if (webLayout != null) {
            webLayout.configSlideChildTypeSlider()
            PageViewDepthTracker.trackWebView(webLayout, topicId)
        }
    }
}
