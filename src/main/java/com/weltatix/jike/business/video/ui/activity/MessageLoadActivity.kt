/*
 * Resolves a message from the id and type extras of the launching intent and forwards to the video
 * message screen. checkIntent stores both and returns true only when neither is null or empty,
 * which the `!!` in setupContent relies on. A loading dialog shows while the request runs. On
 * success the message opens with this page's other extras, and on error every dialog is dismissed
 * and the page finishes.
 */
package com.weltatix.jike.business.video.ui.activity

import android.content.Intent
import android.os.Bundle
import com.weltatix.jike.core.toast.DialogManager
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.MessageApi
import com.weltatix.jike.ui.activity.RgGenericActivity

class MessageLoadActivity : RgGenericActivity<ClientItem>() {

    private var messageId: String? = null
    private var messageType: String? = null

    override fun checkIntent(intent: Intent): Boolean {
        messageId = Navigator.getIdExtra(intent)
        messageType = Navigator.getTypeExtra(intent)
        return !messageId.isNullOrEmpty() && !messageType.isNullOrEmpty()
    }

    override fun setupContent() {
        super.setupContent()

        // 转完页面就会隐藏
        DialogUtil.showLoadingDialog(this)

        MessageApi
                .getMessageByTarget(messageId!!, messageType!!)
                .doOnNext {
                    // Inside this callback `it` is the outgoing Intent, not the message.
                    // Bundle(intent.extras) copies the extras, so the removals below leave this
                    // activity's own intent unchanged.
                    Navigator.openVideoMessageWithCallback(this, message = it) {
                        // 带上原 intent 的参数，去掉 id 和 type
                        val bundle = Bundle(intent.extras)
                        bundle.remove("id")
                        bundle.remove("type")
                        it.putExtras(bundle)
                    }
                }
                .doOnError {
                    DialogManager.dismissAll(this)
                    finish()
                }
                .bindLifecycle(this)
                .subscribe()
    }
}
