/*
 * Opens the standalone search activity with the chat search option and maps the result it sends
 * back to the chosen Conversation. Callers get a Maybe, which stays empty when the context cannot
 * host the request.
 */
package com.weltatix.jike.business.search.launch

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.business.search.ui.SearchSingleModeActivity
import com.weltatix.jike.business.search.ui.startpage.ChatSearchStartPageFragment
import com.weltatix.jike.core.transfer.IntentResultHelper
import io.reactivex.Maybe

/**
 * 弹出独立的搜索页面并返回结果
 */
object SearchLauncher {

    fun launchSearch(context: Context): Maybe<Conversation> {
        // IntentResultHelper is built from a FragmentActivity, so any other context yields an
        // empty Maybe and no activity is started.
        if (context !is FragmentActivity) {
            return Maybe.empty()
        }
        val searchOption = ChatSearchStartPageFragment.createChatOption()
        val intent = Intent(context, SearchSingleModeActivity::class.java).putExtra("searchOption", searchOption)
        // The result bundle's "data" entry is read as the selected Conversation.
        return IntentResultHelper(context).requestResult(intent).map { it.getParcelable<Conversation>("data") }
    }
}
