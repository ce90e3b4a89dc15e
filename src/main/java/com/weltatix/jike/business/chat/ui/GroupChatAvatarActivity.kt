/*
 * Shows a group chat's avatar in a picture viewer and lets the user replace it. The conversation
 * is taken from the intent. An `AvatarChangePresenter` bound to the change button handles picking
 * and uploading. Its `requestUpload` sends the key to `editConversationAvatar`; on success it
 * swaps the viewer's pictures for the new one, refreshes the first page and updates the cached
 * conversation. Activity results with data are forwarded to that presenter.
 */
package com.weltatix.jike.business.chat.ui

import android.content.Intent
import android.view.View
import butterknife.BindView
import com.weltatix.jike.business.chat.message.ChatManager
import com.weltatix.jike.business.picture.ui.AvatarChangePresenter
import com.weltatix.jike.business.picture.ui.BasePictureActivity
import com.weltatix.jike.core.log.logError
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.model.api.ConversationApi
import io.belvinor.android.sdk.collection.replace
import io.belvinor.jellow.R
import io.reactivex.Observable
import java.util.Collections

class GroupChatAvatarActivity : BasePictureActivity() {

    @BindView(R.id.tv_change_avatar)
    lateinit var tvChangeAvatar: View

    private lateinit var conversation: Conversation
    private lateinit var avatarPresenter: AvatarChangePresenter

    override fun checkIntent(intent: Intent): Boolean {
        // Assigned before deferring to the base check, which alone decides whether the intent is
        // accepted.
        conversation = intent.getParcelableExtra<Conversation>("chat_conversation")
        return super.checkIntent(intent)
    }

    override fun setupContent() {
        super.setupContent()
        avatarPresenter = object : AvatarChangePresenter(tvChangeAvatar, "chat") {
            override fun requestUpload(key: String): Observable<Any> {
                // The side effects run only on a successful emission, and `map { it }` widens the
                // result to `Observable<Any>`.
                return ConversationApi.editConversationAvatar(conversation, key)
                        .doOnNext {
                            // A single-element list leaves the viewer showing only the new avatar,
                            // which is why only page 0 is refreshed.
                            picOption.pictures.replace(Collections.singletonList(it.picture))
                            pagerPresenter.onPageDataChanged(0)
                            ChatManager.conversationCache.putConversation(it)

                        }.map { it }
            }

            override fun onUploadError(e: Throwable) {
                // On failure it only logs and shows a toast, so the displayed picture and the
                // cache stay unchanged.
                e?.let { it.logError() }
                Toaster.showText("修改头像失败")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results carrying data reach the presenter.
        data?.let { avatarPresenter.onActivityResult(requestCode, resultCode, it) }
    }

    override fun getPageName() = "GROUP_CHAT_AVATAR"

    override fun getLayoutResId() = R.layout.activity_avatar_picture
}
