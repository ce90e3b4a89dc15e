/*
 * Lists a group conversation's members page by page from ConversationApi so one can be picked for
 * a mention. createOption packs the conversation into the option's extras and initView reads it
 * back, so the fragment only works when opened with such an option. The signed-in user is removed
 * from each loaded page, and an "@all" header row is added only when the membership is "OWNER".
 */
package com.weltatix.jike.business.search.ui.startpage.mention

import android.view.View
import com.weltatix.jike.business.search.model.SearchParam
import com.weltatix.jike.business.search.ui.startpage.SearchStartPageFragment
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.data.server.response.user.UserListResponse
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.helper.processData
import com.weltatix.jike.model.api.ConversationApi
import com.weltatix.jike.view.widget.LoadMoreListView
import io.belvinor.android.sdk.attr.bundleOf
import io.reactivex.Observable

class GroupChatMentionFragment  : SearchStartPageFragment() {
    companion object {
        fun createOption(conversation: Conversation):SearchParam {
            return SearchParam.createBuilder(SearchParam.SearchTab.GROUP_CHAT_MENTION)
                    .withEmpty(true)
                    .extras(bundleOf("chat_conversation" to conversation))
                    .showSearchBar(false)
                    .customTitle("搜索想@的成员")
                    .build()
        }
    }

    override fun initView(view: View) {
        // Throws when the extras lack "chat_conversation", which happens when the option was not
        // built by createOption.
        val conversation: Conversation = searchOption.extras.getParcelable("chat_conversation") ?: throw IllegalArgumentException("Search group chat members without conversation!")
        val rv = object : LoadMoreListView<User, UserListResponse>(activity()){
            override fun requestPage(loadMoreKey: Any?): Observable<UserListResponse> {
                return ConversationApi.listConversationMembers(conversation, loadMoreKey).processData{
                    // Drops entries equal to the signed-in user from each page, so the user never
                    // appears in their own mention list.
                    it.removeAll { user ->
                        user == UserManager.getInstance().user
                    }
                }
            }
        }
        val adapter = GroupChatUserAdapter()

        if ("OWNER" == conversation.membership) {
            adapter.addAllMembersHeader(rv)
        }
        rv.setAdapter(adapter)
        layContainer.addView(rv)

        rv.refresh()
    }

}
