/*
 * A share-sheet entry that pins or unpins the shared topic among the shortcuts. The direction is
 * fixed at construction from inShortcuts, and the label, icon, method string and the feedback
 * after the server call all follow it. The server call toggles rather than sets a value, and the
 * empty handler drops errors.
 */
package com.weltatix.jike.business.sso.share.topic

import android.app.Activity
import com.weltatix.jike.business.sso.share.ShareData
import com.weltatix.jike.business.sso.share.platform.BaseSharePlatform
import com.weltatix.jike.core.toast.DialogManager
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.model.api.ShortcutsApi
import io.belvinor.android.sdk.attr.drawable
import io.belvinor.jellow.R

class StickTopicShareAction(activity: Activity, shareHolder: ShareData) : BaseSharePlatform(activity, shareHolder) {
    private val topic = shareHolder.topic!!
    private val stick = !topic.inShortcuts

    override val label: String get() {
        return if (stick) "置顶圈子" else "取消置顶"
    }

    override val icon get() = activity.drawable(if (stick) R.drawable.ic_share_toshortcuts else R.drawable.ic_share_unstick)

    override val shareMethod get() = if (stick) "stick" else "unstick"

    override fun showsPreview(): Boolean {
        return false
    }

    override fun performShare() {
        ShortcutsApi.toggleTopicShortcut(topic)
            .doOnNext {
                // Pinning shows a dialog that says where pinned topics appear, and unpinning only
                // shows a toast; topic.inShortcuts is not updated here.
                if (stick) {
                    DialogManager.createBuilderForContext(activity)
                        .setMessage("已置顶，今后可点击首页右上角查看。")
                        .setPositiveButton("确定", null)
                        .show()
                } else {
                    Toaster.showText(text = "已取消置顶该圈子")
                }
            }
            .subscribe({ }, { })
    }

}
