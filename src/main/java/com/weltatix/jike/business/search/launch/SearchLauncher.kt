package com.weltatix.jike.business.search.launch

import android.content.Context
import android.content.Intent
import androidx.fragment.app.c
import com.weltatix.jike.business.chat.message.Conversation
import com.weltatix.jike.business.search.ui.SearchSingleModeActivity
import com.weltatix.jike.business.search.ui.startpage.ChatSearchStartPageFragment
import com.weltatix.jike.core.activity.transfer.TransferResult
import io.reactivex.Maybe

/**
 * 弹出独立的搜索页面并返回结果
 */
object SearchLauncher {

    fun launchSearch(context: Context): Maybe<Conversation> {
        // Only c can host the result transfer, so any other context completes empty without
        // launching.
        if (context !is c) {
            return Maybe.empty()
        }
        val searchOption = ChatSearchStartPageFragment.createSearchOption()
        val intent = Intent(context, SearchSingleModeActivity::class.java).putExtra("searchOption", searchOption)
        // Maps the returned extras to the Conversation stored under "data".
        return TransferResult(context).requestResult(intent).map { it.getParcelable<Conversation>("data") }
    }
}
