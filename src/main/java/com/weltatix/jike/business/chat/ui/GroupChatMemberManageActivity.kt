/*
 * Lists a group conversation's members, filters them by name and removes one after the user
 * confirms. The full list is loaded once into members, and every filter is computed from that list
 * and handed to the adapter, so members has to follow each removal. Removing a member calls the
 * server, posts a ConversationMember event on the bus, then drops the user from both members and
 * the adapter.
 */
package com.weltatix.jike.business.chat.ui

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.weltatix.jike.business.chat.message.ConversationMember
import com.weltatix.jike.core.function.ActionCallback
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.core.util.KeyboardUtil
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.helper.withLoadingDialog
import com.weltatix.jike.model.api.ConversationApi
import com.weltatix.jike.ui.activity.ViewCacheActivity
import io.belvinor.android.sdk.collection.replace
import io.belvinor.jellow.R
import kotlinx.android.synthetic.main.chat_activity_group_chat_member_manage.*

class GroupChatMemberManageActivity : ViewCacheActivity() {
    private lateinit var conversation: Conversation

    private lateinit var adapter: MemberListAdapter

    // The unfiltered source list: filterMembers only reads it, and only a load or a removal
    // changes it.
    private val members = mutableListOf<User>()

    override fun checkIntent(intent: Intent): Boolean {
        // A missing extra throws here rather than leaving conversation uninitialized for later
        // calls.
        conversation = intent.getParcelableExtra<Conversation>("chat_conversation") ?: throw IllegalArgumentException("Invalid conversation!")

        return super.checkIntent(intent)
    }

    override fun setupContent() {
        super.setupContent()

        searchBar.run {
            // Every query change refilters, and a submitted query refilters again and also hides
            // the keyboard.
            observeQuery()
                    .subscribe {
                        filterMembers(it)
                    }
            setOnQuerySubmitListener(ActionCallback<String> {
                filterMembers(it)

                KeyboardUtil.hideKeyboard(this)
            })
            setOnBackClickListener { onBackPressed() }
            setHint("搜索群成员")
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = MemberListAdapter {
            onUserKickedOut(it)
        }
        recyclerView.adapter = adapter

        // Only the first emission is used; a source that completes without emitting ends in an
        // error instead.
        ConversationApi.listAllConversationMembers(conversation).map { it.data() }.firstOrError()
                .withLoadingDialog(this, false)
                .bindLifecycle(this)
                .subscribe { it: List<User> ->
                    members.replace(it)
                    adapter.setMembers(it)
                }
    }

    private fun onUserKickedOut(user: User) {
        DialogUtil.showConfirmDialog(this,
                "确认删除该成员吗？", "确认") {
                    // Runs only after the user confirms, and local state changes only when the
                    // server call succeeds.
                    ConversationApi.kickOutMember(conversation, user).bindLifecycle(this)
                            .subscribe {
                                EventBusHelper.post(ConversationMember(conversation, user))
                                members.remove(user)
                                adapter.removeMember(user)
                            }
                }
    }

    private fun filterMembers(query: String) {
        // A blank or whitespace-only query shows every member. Otherwise the match is a
        // case-insensitive substring test on screenName, so "an" matches "Anna".
        val filtered = if (query.isBlank()) {
            members
        } else {
            members.filter {
                it.screenName().contains(query, true)
            }
        }
        adapter.setMembers(filtered)
    }

    override fun initStatusBarState() {
        super.initStatusBarState()

        // Pads the root by the status bar height so the search bar starts below it.
        layRootContainer.setPadding(0, DisplayUtil.statusBarHeight, 0, 0)
    }

    override fun getPageName() = "GROUP_CONVERSATION_MEMBERS_MANAGE"

    override fun getLayoutResId() = R.layout.chat_activity_group_chat_member_manage
}
