/*
 * Resolves a personal update into its comment message screen, then finishes. If the intent already
 * carries a new id and type it forwards at once; otherwise it fetches them from PersonalUpdateApi
 * by the original id.
 */
package com.weltatix.jike.business.comment.ui

import android.content.Intent
import android.os.Bundle
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.PersonalUpdateApi
import com.weltatix.jike.ui.activity.RgGenericActivity

class PersonalUpdate2MessageActivity : RgGenericActivity<ClientItem>() {

    private var originalId: String? = null
    private var newId: String? = null
    private var originalType: String? = null
    /**
     * The forwarded extras drop the id, newId and type keys, so the next screen receives ids only
     * through CommentLaunchParams.
     */
    private val launchExtras: Bundle
        get() {
            val extras = intent.extras
            val bundle = Bundle(extras)
            bundle.remove("id")
            bundle.remove("newId")
            bundle.remove("type")
            return bundle
        }

    override fun checkIntent(intent: Intent): Boolean {
        originalId = Navigator.getIdExtra(intent)
        newId = intent.getStringExtra("newId")
        originalType = Navigator.getTypeExtra(intent)
        // Without an original id, both newId and a type are required; with one, the intent is
        // accepted as is.
        if (originalId.isNullOrEmpty()) {
            if (newId.isNullOrEmpty()) {
                return false
            } else if (originalType.isNullOrEmpty()) {
                return false
            }
        }
        return true
    }

    override fun setupContent() {
        // Example: an original id and newId but no type take the API path below.
        if (!newId.isNullOrEmpty() && !originalType.isNullOrEmpty()) {
            Navigator.openCommentMessage(this, CommentLaunchParams(newId!!, originalType!!), launchExtras)
            finish()
            return
        }

        PersonalUpdateApi.getPersonalUpdate2Message(originalId.orEmpty())
                .doOnError { finish() }
                .bindLifecycle(this)
                .subscribe {
                    val id = it.id
                    val type = it.type
                    Navigator.openCommentMessage(this, CommentLaunchParams(id, type), launchExtras)
                    finish()
                }
    }
}
