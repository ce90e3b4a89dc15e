/*
 * Shows a pull-to-refresh, paged list of the conversations that acceptConversation admits. By
 * default these are private chats whose status for the conversation's user is "poke". Each fetched
 * page is first stored in ChatManager's conversation cache, and its rows are then rebuilt from the
 * cache and filtered. Once the view exists, the fragment listens on the event bus and keeps the
 * adapter in step with conversation changes, removals and long-click deletions. Subclasses can
 * change the fetch, filter, title and badge refresh.
 */
package com.weltatix.jike.business.chat.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.belvinor.android.sdk.collection.replace
import io.belvinor.jellow.R
import com.weltatix.jike.business.chat.message.ChatEmptyHolder
import com.weltatix.jike.business.chat.message.ChatManager
import com.weltatix.jike.business.chat.message.ConversationHolder
import com.weltatix.jike.business.chat.message.ConversationCarrier
import com.weltatix.jike.business.chat.message.ConversationLongClickEvent
import com.weltatix.jike.business.chat.ui.widget.ConversationViewHolder
import com.weltatix.jike.business.unread.MeEntryRepository
import com.weltatix.jike.core.scaffold.adapter.BaseViewHolder
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.response.chat.ConversationListResponse
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.helper.withLoadingDialog
import com.weltatix.jike.model.api.ConversationApi
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.ui.fragment.RgListFragment
import com.weltatix.jike.view.widget.LoadMoreListView
import com.weltatix.jike.view.widget.refresh.PullRefreshLayout
import org.greenrobot.eventbus.Subscribe
import java.util.Collections

open class PokeListFragment : RgListFragment<PullRefreshLayout<Conversation>>() {

    protected lateinit var listView: LoadMoreListView<Conversation, ConversationListResponse>
    protected lateinit var conversationAdapter: BaseListAdapter<ConversationViewHolder, Conversation>

    override fun createRecyclerView() = createListView()

    override fun createRefreshLayout() = createPullRefreshLayout()


    protected open fun createPullRefreshLayout(): PullRefreshLayout<Conversation> = PullRefreshLayout(requireContext())


    protected open fun createListView(): LoadMoreListView<Conversation, ConversationListResponse> {
        listView = object : LoadMoreListView<Conversation, ConversationListResponse>(requireContext()) {
            init {
                itemAnimator = null
            }

            // The order of the two doOnNext steps matters. The saver puts the page into the cache
            // before applyResponse looks conversations up by id, so conversations that are new in
            // this page are not dropped.
            override fun requestPage(loadMoreKey: Any?): Observable<ConversationListResponse> {
                return fetchConversations(loadMoreKey)
                        .doOnNext(ConversationListSaver)
                        .doOnNext(Consumer { applyResponse(loadMoreKey, it) })
            }

            private fun applyResponse(loadMoreKey: Any?, response: ConversationListResponse) {
                // A null key means the first page. There, the server list is thrown away and
                // replaced by every cached conversation that passes the filter, so conversations
                // known only from the cache also show.
                if (loadMoreKey == null) {
                    // 首页以缓存中符合条件的对话替换返回的数据
                    val list = ChatManager.conversationCache.filterConversations(this@PokeListFragment::acceptConversation).toMutableList()
                    response.data().replace(list)
                } else {
                    // Later pages keep the server's order but use the cached objects instead. Any
                    // id the cache lacks is dropped, and so is any conversation the filter
                    // rejects.
                    response.data().replace(response.data().mapNotNull { ChatManager.conversationCache.getConversation(it.id()) }
                            .filter(this@PokeListFragment::acceptConversation))

                }
            }

            override val isAnimationEnabled: Boolean
                get() = true
        }
        return listView
    }


    override fun createAdapter(): BaseListAdapter<ConversationViewHolder, Conversation> {
        // The adapter is also kept in a field because the event handlers edit its items directly.
        conversationAdapter = ConversationAdapter(ConversationViewHolder::class.java)
        return conversationAdapter
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration follows super so that bus events arrive only once the list exists. It is
        // undone in onDestroyView, and badge stats refresh at both ends of the view's life.
        EventBusHelper.register(this)
        refreshBadgeStats()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        EventBusHelper.unregister(this)
        refreshBadgeStats()
    }

    override fun getPageName() = "POKES_LIST"

    /**
     * The secondary page name comes from titleRes, so a subclass that changes the title changes
     * this name too.
     */
    override fun getSecondaryPageName() = getString(titleRes())

    override fun getEmptyViewRes() = intArrayOf(R.drawable.placeholder_no_follower, R.string.chat_no_new_unread_content)

    protected open fun fetchConversations(loadMoreKey: Any?): Observable<ConversationListResponse> = ConversationApi.loadConversationList(loadMoreKey)


    @Subscribe
    fun onEvent(event: ChatEmptyHolder) {
        // The list is reloaded only after a first load has finished.
        if (isLoaded) {
            updateList(false, false)
        }
    }


    @Subscribe
    open fun onEvent(event: ConversationCarrier) {
        val conversation = event.conversation
        val isValid = acceptConversation(conversation)

        // The index is -1 when the conversation is not listed. Item lists are addressed by this
        // index, while notify and remove-by-position calls use the position that getItemSpan
        // derives from it.
        val index = conversationAdapter.indexOfItem(conversation)
        val position = conversationAdapter.getItemSpan(index)
        if (isValid) {
            if (index > -1) { // 原位置有这个对话
                if (conversationAdapter.dataCount() == 1) { // 说明列表中只有唯一一个元素
                    conversationAdapter.items.set(0, conversation)
                    conversationAdapter.notifyItemUpdate(position)
                } else {
                    // The old copy is removed before searching. Otherwise binarySearch could find
                    // it and return a non-negative result, which would make toIndex negative.
                    // Items must stay sorted by Conversation's natural order. For example, with
                    // items [a, c] and conversation b, binarySearch returns -2, so toIndex = 1.
                    conversationAdapter.items.removeAt(index)
                    val toIndex = -Collections.binarySearch(conversationAdapter.items, conversation) - 1
                    val toPosition = conversationAdapter.getItemSpan(toIndex)
                    conversationAdapter.items.add(toIndex, conversation)
                    // A move is signalled only when the sorted slot changed, but the row content
                    // is always refreshed.
                    if (index != toIndex) {
                        conversationAdapter.notifyItemMoved(position, toPosition)
                    }
                    conversationAdapter.notifyItemUpdate(toPosition)
                }
            } else { // 插入之
                // The same insertion-point formula places a newly accepted conversation among the
                // sorted items.
                val toIndex = -Collections.binarySearch(conversationAdapter.items, conversation) - 1
                conversationAdapter.insertItem(toIndex, conversation)
            }
        } else {
            // A listed conversation that no longer passes the filter is removed by its adapter
            // position.
            if (index > -1) { // 原位置有这个对话
                conversationAdapter.removeItemAt(position)
            }
        }
    }

    @Subscribe
    fun onEvent(event: ConversationLongClickEvent) {
        val c = event.conversation
        if (!acceptConversation(c)) {
            return
        }
        val cid: String? = c.id
        val context = requireContext()
        // With no id there is no server call, so confirming only removes the conversation locally.
        // Either way, the work is subscribed only in the confirm callback and bound to this
        // fragment's lifecycle. ChatManager.removeConversation runs only on completion, and errors
        // are ignored.
        val o = if (cid.isNullOrEmpty())
            Completable.complete()
        else ConversationApi.deleteConversation(cid).withLoadingDialog(context, false)
                .ignoreElements()
        DialogUtil.showConfirmByResId(context, R.string.chat_confirm_delete_conversation, R.string.action_confirm_delete) {
            o.bindLifecycle(this)
                    .subscribe(Action { ChatManager.removeConversation(c) }, Consumer<Throwable> { })
        }
    }


    @Subscribe
    open fun onEvent(event: ConversationHolder) {
        // The conversation was removed (deleted or left): its row goes too.
        conversationAdapter.removeItem(event.conversation)
    }

    protected open fun refreshBadgeStats() {
        MeEntryRepository.badgeStats.refresh()
    }

    /**
     * 是否是处于 poke 状态的私聊对话
     */
    protected open fun acceptConversation(conversation: Conversation) = if (conversation.type == "PRIVATE_CHAT") {
        // The status is read under the conversation user's username. A missing entry gives an
        // empty string, which never equals "poke".
        val status = conversation.statusMap[conversation.user.username].orEmpty()
        status == "poke"
    } else {
        false
    }


    @StringRes
    protected open fun titleRes() = R.string.chat_poke


    /**
     * This is a stateless consumer shared by every page request. It writes each response's
     * conversations into ChatManager's cache.
     */
    private object ConversationListSaver : Consumer<ConversationListResponse> {
        override fun accept(t: ConversationListResponse) {
            saveConversations(t)

        }

        private fun saveConversations(response: ConversationListResponse) {
            ChatManager.conversationCache.putConversations(response.data())
        }
    }


    class ConversationAdapter(c: Class<ConversationViewHolder>) : BaseListAdapter<ConversationViewHolder, Conversation>(c) {

        /**
         * Every row is a conversation row created with this adapter as its host.
         */
        override fun createItemHolder(group: ViewGroup) = ConversationViewHolder(group, this)

        override fun useIndexedList() = true

    }

}
