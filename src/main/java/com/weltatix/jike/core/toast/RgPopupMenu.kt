/*
 * Builds popup menus aligned to the end edge of their anchor view; show is a separate step that
 * checks the context with ContextUtils.isActivityGone before calling PopupMenu.show, so callers
 * create first, then show.
 */
package com.weltatix.jike.core.toast

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.PopupMenu
import com.weltatix.jike.core.util.ContextUtils

/**
 * Popup menus anchored to a view; show does nothing once the host activity is going away.
 */
object RgPopupMenu {

    @JvmStatic
    fun createPopupMenu(anchor: View): PopupMenu = PopupMenu(anchor.context, anchor, Gravity.END)

    @JvmStatic
    fun show(context: Context, popup: PopupMenu) {
        if (ContextUtils.isActivityGone(context)) return
        popup.show()
    }
}
