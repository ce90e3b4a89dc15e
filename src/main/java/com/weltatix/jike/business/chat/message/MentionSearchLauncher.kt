/*
 * Opens the single-mode search screen set up for mentions in the given conversation. It waits for
 * the screen's result and maps the returned bundle to the user who was picked.
 */
package com.weltatix.jike.business.chat.message

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.weltatix.jike.business.search.ui.SearchSingleModeActivity
import com.weltatix.jike.business.search.ui.startpage.mention.GroupChatMentionFragment
import com.weltatix.jike.core.transfer.IntentResultHelper
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.user.User
import io.reactivex.Maybe
import io.reactivex.functions.Function

object MentionSearchLauncher {
    fun pickMentionUser(context: Context, conversation: Conversation): Maybe<User> {
        // The result helper is built from the context as a FragmentActivity, so any other context
        // completes empty without opening the search.
        if (context !is FragmentActivity) {
            return Maybe.empty()
        }

        val searchOption = GroupChatMentionFragment.createOption(conversation)
        val intent = Intent(context, SearchSingleModeActivity::class.java)
            .putExtra("searchOption", searchOption)
        val helper = IntentResultHelper(context)
        return helper.requestResult(intent)
            .map(MentionResultExtractor)
    }

    // Reads the picked user from the result bundle.
    private object MentionResultExtractor : Function<Bundle, User> {
        override fun apply(t: Bundle): User {
            // If the bundle has no "data" entry, !! throws here, and map turns that into an error
            // on the Maybe.
            return t.getParcelable<User>("data")!!
        }
    }
}
