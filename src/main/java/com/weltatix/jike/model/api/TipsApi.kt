/*
 * Fetches tips from /tips/show and shapes them for two callers. Both public methods go through
 * requestTips, which sends the requested type names plus any extra parameters and maps the
 * TipsResponse to its Tips data. getTips also stores the novice guide tip in the store service on
 * each emission. getTopicPostDraftTip keeps only responses that carry a draft tip and maps them to
 * that GuideTips. The Rx callbacks are private singleton objects rather than lambdas.
 */
package com.weltatix.jike.model.api

import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.data.server.meta.tips.GuideTips
import com.weltatix.jike.data.server.meta.tips.Tips
import com.weltatix.jike.data.server.response.tips.TipsResponse
import com.weltatix.jike.network.RequestFactory
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.Observable

/**
 * TIP API
 */
object TipsApi {
    fun getTips(): Observable<Tips> {
        return requestTips("NOVICE_GUIDE_TO_TOPIC_TIP").doOnNext(NoviceTipSaver)
    }

    private object NoviceTipSaver : Consumer<Tips> {
        override fun accept(tips: Tips) {
            saveNoviceTip(tips)
        }

        private fun saveNoviceTip(tips: Tips) {
            tips.noviceGuideToTopicTip?.let {
                // When noviceGuideToTopicTip is null, no put is made, so whatever the key already
                // holds stays as it is.
                ServiceHub.getStoreService().put("NOVICE_GUIDE_TO_TOPIC_TIP", it)
            }
        }
    }

    fun getTopicPostDraftTip(topicId: String): Observable<GuideTips> {
        val params = mapOf("topicId" to topicId)
        // The filter runs before the mapper, so the mapper only sees Tips whose topicPostDraftTip
        // is non-null and never emits null.
        return requestTips("TOPIC_POST_DRAFT_TIP", params = params).filter(DraftTipFilter).map(DraftTipMapper)
    }

    private object DraftTipFilter : Predicate<Tips> {
        override fun test(tips: Tips): Boolean = hasDraftTip(tips)

        private fun hasDraftTip(data: Tips): Boolean = data.topicPostDraftTip != null
    }

    private object DraftTipMapper : Function<Tips, GuideTips?> {
        override fun apply(tips: Tips): GuideTips? = getDraftTip(tips)

        private fun getDraftTip(data: Tips): GuideTips? = data.topicPostDraftTip
    }

    private fun requestTips(vararg tips: String, params: Map<String, Any?>? = null): Observable<Tips> {
        return RequestFactory.jsonRequest(TipsResponse::class.java)
                .addParam("types", tips)
                .apply { params?.let { setParams(it) } }
                .fetch("/tips/show")
                .map(TipsResponseMapper)
    }

    private object TipsResponseMapper : Function<TipsResponse, Tips> {
        override fun apply(response: TipsResponse): Tips = extractTips(response)

        private fun extractTips(response: TipsResponse): Tips = response.data
    }
}
