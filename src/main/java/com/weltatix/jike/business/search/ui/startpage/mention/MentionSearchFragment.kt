/*
 * Shows the users one can mention as a paged list loaded through MentionApi, for the MENTION
 * search tab. initView builds a FeedAdapter subclass with a User binder that creates
 * MentionUserViewHolder rows. It attaches that adapter to a LoadMoreListView added to the
 * fragment's container, then starts the first load. createOption builds the matching search option
 * with no search bar.
 */
package com.weltatix.jike.business.search.ui.startpage.mention

import android.view.View
import com.weltatix.jike.business.feed.ui.adapter.FeedAdapter
import com.weltatix.jike.business.feed.ui.card.BaseCardBinder
import com.weltatix.jike.business.search.model.SearchParam
import com.weltatix.jike.business.search.ui.startpage.SearchStartPageFragment
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.data.server.response.TypeNeoListResponse
import com.weltatix.jike.model.api.MentionApi
import com.weltatix.jike.view.widget.LoadMoreListView
import io.belvinor.jellow.R
import io.reactivex.Observable

class MentionSearchFragment : SearchStartPageFragment() {

    override fun initView(view: View) {
        setUpMentionList()
    }

    private lateinit var mentionRecyclerView: LoadMoreListView<TypeNeo, TypeNeoListResponse>

    /**
     * Both lateinit fields are assigned here, so neither may be read before initView runs; the
     * binder is registered before setAdapter, and the list is added to the layout before refresh
     * starts loading.
     */
    private fun setUpMentionList() {
        mentionAdapter = MentionAdapter().apply {
            register(User::class.java, BaseCardBinder(R.layout.list_item_user, ::MentionUserViewHolder))
        }

        mentionRecyclerView = object : LoadMoreListView<TypeNeo, TypeNeoListResponse>(activity()) {
            override fun requestPage(loadMoreKey: Any?): Observable<TypeNeoListResponse> =
                    MentionApi.fetchMentionUsers(loadMoreKey)
        }
        mentionRecyclerView.setAdapter(mentionAdapter)
        layContainer.addView(mentionRecyclerView)
        mentionRecyclerView.refresh()

    }

    private lateinit var mentionAdapter: FeedAdapter

    class MentionAdapter : FeedAdapter() {
        /**
         * Turns off indexed list handling and the header margin for this list.
         */
        override fun useIndexedList(): Boolean {
            return false
        }

        override fun getHeaderMargin(): Int {
            return 0
        }
    }

    companion object {
        fun createOption(): SearchParam {
            return SearchParam.createBuilder(SearchParam.SearchTab.MENTION)
                    .withEmpty(true)
                    .showSearchBar(false)
                    .customTitle(ResUtil.getString(R.string.search_mention_user))
                    .build()
        }
    }
}
