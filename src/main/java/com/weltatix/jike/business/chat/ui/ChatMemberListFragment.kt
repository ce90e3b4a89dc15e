/*
 * Shows every member of the conversation passed in the intent as a five-column grid, loading pages
 * from ConversationApi.listConversationMembers. On the last page, an OWNER also gets
 * MemberPlaceholders appended to the data. While the view exists it listens on the event bus. A
 * ConversationMember event for this conversation removes that member from the list, and a
 * ConversationHolder event for it finishes the activity.
 */
package com.weltatix.jike.business.chat.ui

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.data.server.response.user.UserListResponse
import com.weltatix.jike.business.chat.message.ConversationHolder
import com.weltatix.jike.business.chat.message.ConversationMember
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.removeDataIfExists
import com.weltatix.jike.model.api.ConversationApi
import com.weltatix.jike.ui.fragment.RgListFragment
import com.weltatix.jike.view.widget.LoadMoreListView
import com.weltatix.jike.view.widget.SpaceItemDecoration
import com.weltatix.jike.view.widget.refresh.PullRefreshLayout
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R
import io.reactivex.Observable
import org.greenrobot.eventbus.Subscribe

class ChatMemberListFragment : RgListFragment<PullRefreshLayout<User>>() {

    private lateinit var conversation: Conversation

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)
        // A missing chat_conversation extra throws. handleIntent must run before createAdapter,
        // which reads this lateinit field.
        conversation = intent.getParcelableExtra<Conversation>("chat_conversation")
                ?: throw IllegalArgumentException("Invalid conversation!")
    }

    override fun initView(view: View) {
        super.initView(view)
        EventBusHelper.register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register in initView, so events stop once the view is gone.
        EventBusHelper.unregister(this)
    }

    override fun createAdapter() = ChatMemberAdapter(conversation, true)

    override fun createRefreshLayout(): PullRefreshLayout<User> = PullRefreshLayout(requireContext())

    override fun createRecyclerView(): LoadMoreListView<User, UserListResponse> {
        val dpWidth = DisplayUtil.screenWidth
        val rv = object : LoadMoreListView<User, UserListResponse>(requireContext()) {
            override fun createLayoutManager(): GridLayoutManager {
                return createGridLayoutManager(5)
            }

            override fun requestPage(key: Any?): Observable<UserListResponse> {
                return ConversationApi.listConversationMembers(conversation, key)
                        .doOnNext {
                            // add last
                            if (it.loadMoreKey() == null
                                    && "OWNER" == conversation.membership) {
                                // A null loadMoreKey marks the last page. The placeholders are
                                // added to that response's data in place, so they end the list.
                                it.data().addAll(MemberPlaceholders.placeholders)
                            }
                        }
            }
        }.apply {
            setBackgroundColor(context.color(R.color.jike_background_white))
            clipToPadding = false
            // Must match the 5 passed to createGridLayoutManager.
            val spanCount = 5
            val spacing = dip(8)
            // Splits the width left over after five 60dp cells into six gaps and halves it. For
            // example, width 1080 with dip(60)=180 gives (1080-900)/6/2 = 15, using integer
            // division.
            val paddingH = (dpWidth - spanCount * dip(60)) / (spanCount + 1) / 2
            val paddingV = dip(8)
            setPadding(paddingH, paddingV, paddingH, paddingV)
            addItemDecoration(SpaceItemDecoration(paddingH, spacing, paddingH, spacing))
        }
        return rv
    }

    @Subscribe
    fun onEvent(event: ConversationMember) {
        // Drops the removed member only when the event is for this conversation and the adapter
        // holds it.
        if (event.conversation == conversation) {
            (adapter as ChatMemberAdapter).removeDataIfExists(event.member)
        }
    }

    @Subscribe
    fun onEvent(event: ConversationHolder) {
        if (conversation == event.conversation) {
            requireActivity().finish()
        }
    }

    override fun getPageName() = "GROUP_CONVERSATION_INFO_ALL"

    override fun getSecondaryPageName(): String =
        getString(R.string.all_members)
}
