/*
 * Builds the chat-tab search start page. The companion factory produces the SearchParam for that
 * tab, and initView fills the inherited container with a paging list of contacts fetched through
 * ConversationApi.
 */
package com.weltatix.jike.business.search.ui.startpage

import android.view.View
import com.weltatix.jike.business.feed.ui.adapter.FeedAdapter
import com.weltatix.jike.business.search.model.SearchParam
import com.weltatix.jike.business.search.ui.registerChatBinder
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.response.TypeNeoListResponse
import com.weltatix.jike.model.api.ConversationApi
import com.weltatix.jike.view.widget.LoadMoreListView
import io.belvinor.jellow.R
import io.reactivex.Observable

class ChatSearchStartPageFragment : SearchStartPageFragment() {

    companion object {
        /**
         * Returns the chat-tab option with empty queries allowed, not hidden, and the search_chat
         * string as its extra text.
         */
        fun createChatOption(): SearchParam {
            return SearchParam.builder(SearchParam.SearchTab.CHAT)
                    .setWithEmpty(true)
                    .setHidden(false)
                    .setExtra(ResUtil.getString(R.string.search_chat))
                    .build()
        }
    }

    override fun initView(view: View) {
        val adapter = ChatFeedAdapter()
        adapter.registerChatBinder()

        // The anonymous subclass only supplies the page request, and lastId goes unchanged to
        // listContacts.
        val listView = object : LoadMoreListView<TypeNeo, TypeNeoListResponse>(rgActivity) {

            override fun requestPage(lastId: Any?): Observable<TypeNeoListResponse> {
                return ConversationApi.listContacts(lastId)
            }
        }
        listView.setAdapter(adapter)
        layContainer.addView(listView)
        // The first page is requested only here, after the adapter is set and the list view is in
        // the container.
        listView.refresh()
    }

    /**
     * Feed adapter with the indexed list turned off and a header margin of zero.
     */
    class ChatFeedAdapter : FeedAdapter() {
        override fun useIndexedList(): Boolean {
            return false
        }

        override fun getHeaderMargin(): Int {
            return 0
        }
    }
}
