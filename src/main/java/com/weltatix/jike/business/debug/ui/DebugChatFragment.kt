/*
 * A debug screen for chat features, with all of its controls wired up in initView when the view is
 * created. A switch reads and writes the chat debug-info setting through ChatDebugHelper. A seek
 * bar sets how many members the two avatar views show. Buttons show the current user's own avatar,
 * open a fixed conversation URL, open the share-card debug screen, and replay the group chat pact
 * confirmation.
 */
package com.weltatix.jike.business.debug.ui

import android.annotation.SuppressLint
import android.view.View
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.changes
import com.weltatix.jike.business.chat.message.ChatDebugHelper
import com.weltatix.jike.business.chat.message.GroupChatPactChecker
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.ui.fragment.BaseFragment
import io.belvinor.jellow.R
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_debug_chat.view.*
import java.util.Collections

class DebugChatFragment : BaseFragment() {
    @SuppressLint("CheckResult")
    override fun initView(view: View) {
        StatusBarUtils.setContentTopMargin(view.layContainer)
        view.infoSetting.apply {
            setChecked(ChatDebugHelper.isDebugChatInfoEnabled())
            setSwCheckAction(Consumer { ChatDebugHelper.setDebugChatInfoEnabled(it) })
        }

        // The progress is shifted up by one, so a progress of 0 shows 1 member, and a progress of
        // 4 builds a list of 5.
        view.sbCount
                .changes()
                .map { it + 1 }
                .subscribe {
                    view.tvCountValue.text = it.toString()

                    // The list repeats the current user object it times, and both avatar views get
                    // this same list as their members.
                    val users = Collections.nCopies(it, UserManager.getInstance().user)
                    view.avatar.setConversation(Conversation().apply { members = users })
                    view.avatar2.setConversation(Conversation().apply { members = users })
                }

        RxView.clicks(view.loadMineAvatar)
                .subscribe {
                    // The !! throws if the current user has no avatarImage.
                    view.avatar.setConversation(Conversation().apply { picture = UserManager.getInstance().user.avatarImage!! })
                    view.avatar2.setConversation(Conversation().apply { picture = UserManager.getInstance().user.avatarImage!! })
                }

        RxView.clicks(view.btnJoinGroupWithCard)
                .subscribe {
                    Navigator.openUrl(activity(), "jike://page.jk/conversation?id=5c1c976dcf563d9f84ea33b0")
                }

        RxView.clicks(view.btnDebugChatShareCard)
                .subscribe {
                    Navigator.openFragment(requireActivity(), DebugChatShareCardFragment::class.java)
                }

        RxView.clicks(view.btnGroupChatPactDialog)
                .subscribe {
                    // The stored "group_chat_pact_dialog_shown" flag is set to false before
                    // confirmPact is called. The result of the inner subscribe is ignored.
                    ServiceHub.storeService.put("group_chat_pact_dialog_shown", false)
                    GroupChatPactChecker.confirmPact(activity()).subscribe()
                }
    }

    override fun getLayoutRes(): Int = R.layout.fragment_debug_chat

    override fun getSecondaryPageName(): String = "聊天调试"
}
