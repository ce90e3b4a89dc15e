/*
 * Opens the single-mode search screen with the general mention option. It waits for the result and
 * maps the returned bundle to the user who was picked.
 */
package com.weltatix.jike.business.mention

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.weltatix.jike.business.search.ui.SearchSingleModeActivity
import com.weltatix.jike.business.search.ui.startpage.mention.MentionSearchFragment
import com.weltatix.jike.core.transfer.IntentResultHelper
import com.weltatix.jike.data.server.meta.user.User
import io.reactivex.Maybe
import io.reactivex.functions.Function

object MentionLauncher {
    fun pickUser(context: Context): Maybe<User> {
        // The result helper is built from the context as a FragmentActivity, so any other context
        // completes empty without opening the search.
        if (context !is FragmentActivity) return Maybe.empty()

        val searchOption = MentionSearchFragment.createOption()
        val intent = Intent(context, SearchSingleModeActivity::class.java)
            .putExtra("searchOption", searchOption)

        val helper = IntentResultHelper(context)
        return helper.requestResult(intent)
            .map(MentionUserExtractor)
    }

    // Reads the picked user from the result bundle.
    private object MentionUserExtractor : Function<Bundle, User> {
        override fun apply(t: Bundle): User {
            // The parcelable is read under the "data" key from the result bundle.
            return t.getParcelable("data")
        }
    }
}
