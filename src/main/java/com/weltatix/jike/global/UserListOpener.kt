/*
 * Deferred action that starts the user list screen with title, url and username extras, each taken
 * as given at construction.
 */
package com.weltatix.jike.global

import android.content.Context
import android.content.Intent
import com.weltatix.jike.business.user.ui.UserListActivity

class UserListOpener(private val context: Context, private val title: String?, private val url: String?, private val username: String?) : () -> Unit {

    override fun invoke() {
        openUserList()
    }

    private fun openUserList() {
        // Null values are still put, so every key is present even when its value is null.
        val intent = Intent(context, UserListActivity::class.java)
                .putExtra("title", title)
                .putExtra("url", url)
                .putExtra("username", username)
        Navigator.startIntent(context, intent)
    }
}
