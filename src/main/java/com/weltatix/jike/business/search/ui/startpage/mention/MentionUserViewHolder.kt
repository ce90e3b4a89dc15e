/*
 * User row for the mention list that, on tap, returns the bound user to the caller as "data" with
 * RESULT_OK, finishes the activity, and records a select_user click event.
 */
package com.weltatix.jike.business.search.ui.startpage.mention

import android.app.Activity
import android.content.Intent
import android.view.View
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.user.ui.UserViewHolder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.ContextUtils

class MentionUserViewHolder(view: View, host: ItemList<*>) : UserViewHolder(view, host){
    override fun bindViews() {
        super.bindViews()
        RxView.clicks(itemView).subscribe {
            data?.let {
                val intent = Intent().apply {
                    putExtra("data", it)
                }

                ContextUtils.getActivity(itemView.context).apply {
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }

                // The click is tracked after finish() is called; the user's ref and username go
                // into the event map.
                ServiceHub.statService.trackClickWithMap(it, "select_user", mapOf("title" to it.ref, "content_id" to it.username, "content_type" to "user", "type" to "at"))
            }
        }
    }

    /**
     * The follow button is hidden on mention rows.
     */
    override fun shouldShowFollow(): Boolean {
        return false
    }
}
