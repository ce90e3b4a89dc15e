/*
 * Clears the container and opens a BottomUserListPopup whose height is the content height minus a
 * 16:9 area that spans the screen width. dismiss forwards to the popup and returns true.
 */
package com.weltatix.jike.business.user.popup

import android.widget.FrameLayout
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.data.server.response.user.UserListResponse
import io.reactivex.Observable

class UserListPopupController(container: FrameLayout, title: String,
                              dataFetcher: (Any?) -> Observable<UserListResponse>) {

    private val popup: BottomUserListPopup

    init {
        container.removeAllViews()

        // the popup takes the content height left below a 16:9 area spanning the screen width
        val imageHeight = (DisplayUtil.screenWidth / 1.7777778f).toInt()
        // For example, width 1080 gives 1080 / 1.7777778 ≈ 607, so content height 1800 leaves
        // 1193.
        val height = DisplayUtil.contentHeight - imageHeight
        popup = BottomUserListPopup(height, title, container, dataFetcher)
    }

    fun dismiss(endCallback: () -> Unit): Boolean {
        popup.dismiss(endCallback)
        return true
    }
}
