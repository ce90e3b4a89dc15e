/*
 * Asks the user to accept the group chat pact once, before they first speak in a group chat.
 * confirmPact checks a stored flag. If the flag is set, it returns a Maybe that succeeds at once.
 * Otherwise the Maybe shows the pact dialog when it is subscribed. Confirming stores the flag and
 * emits, and cancelling completes empty.
 */
package com.weltatix.jike.business.chat.message

import android.content.Context
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.helper.onCompleteSafely
import com.weltatix.jike.helper.onSuccessSafely
import com.weltatix.jike.view.widget.dialog.PactDialog
import com.weltatix.jike.view.widget.dialog.PlainStrategy
import io.belvinor.jellow.R
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.MaybeOnSubscribe

object GroupChatPactChecker {
    private const val KEY_GROUP_CHAT_PACT_DIALOG_DISPLAYED: String = "group_chat_pact_dialog_shown"

    // Emits once the pact was accepted; completes empty when the dialog is cancelled.
    fun confirmPact(context: Context): Maybe<Unit> {
        // The flag is read when confirmPact is called, not at subscription. A Maybe made before
        // the user accepts will still show the dialog when subscribed.
        return if (ServiceHub.storeService.getOrDefault(KEY_GROUP_CHAT_PACT_DIALOG_DISPLAYED, false)) {
            Maybe.just(Unit)
        } else {
            // Each subscription to this Maybe shows its own dialog.
            Maybe.create(PactDialogSubscriber(context))
        }
    }

    private class PactDialogSubscriber(private val context: Context) : MaybeOnSubscribe<Unit> {
        override fun subscribe(emitter: MaybeEmitter<Unit>) {
            val content = context.getString(R.string.group_chat_pact_content)
            PlainStrategy("群聊发言须知", content).apply {
                onConfirm = {
                    ServiceHub.storeService.put(KEY_GROUP_CHAT_PACT_DIALOG_DISPLAYED, true)
                    emitter.onSuccessSafely(Unit)
                }
                onCancel = {
                    emitter.onCompleteSafely()
                }
            }.let { PactDialog.show(context, it) }
        }
    }
}
