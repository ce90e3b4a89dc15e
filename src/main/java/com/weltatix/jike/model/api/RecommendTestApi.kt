/*
 * Loads the recommendation A/B test groups for the signed-in user and flattens them into one list
 * ready for display. Each group is marked with its experiment's name, a title flag on the first
 * group and a selected flag where it matches an override in DebugState.
 */
package com.weltatix.jike.model.api

import com.weltatix.jike.business.debug.domain.DebugState
import com.weltatix.jike.data.server.meta.RecommendTestExperiment.RecommendTest
import com.weltatix.jike.data.server.response.DebugRecommendTestArrayResponse
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.network.ApiUrl
import com.weltatix.jike.network.RequestFactory
import io.reactivex.Observable

object RecommendTestApi {
    @JvmStatic
    fun fetchRecommendTests(): Observable<List<RecommendTest>> {
        return RequestFactory.jsonRequest(DebugRecommendTestArrayResponse::class.java)
                .reset()
                .let {
                    // The user!! assertion requires a signed-in user and throws
                    // NullPointerException when there is none.
                    it.addParam("userId", UserManager.getInstance().user!!.id)
                }
                .get(ApiUrl.getBaseUrl() + "/recommend/abtest/listGroups")
                .map { toRecommendTests(it) }
    }

    /**
     * Mutates the response's group objects in place and never resets a flag to false. For example,
     * experiment "e" with groups [a, b] and override e→"b" gives a.showTitle and b.selected, both
     * tagged "e".
     */
    private fun toRecommendTests(response: DebugRecommendTestArrayResponse): List<RecommendTest> {
        val list = mutableListOf<RecommendTest>()
        val overrides = DebugState.overrides
        response.forEach {
            val selected = overrides[it.experimentName]
            it.groups.forEachIndexed { index, test ->
                if (index == 0) {
                    test.showTitle = true
                }
                if (test.groupName == selected) {
                    test.selected = true
                }
                test.experimentName = it.experimentName
            }
            list.addAll(it.groups)
        }
        return list
    }
}
