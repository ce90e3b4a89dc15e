package com.weltatix.jike.business.chat.view

import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar

/**
 * Container views, the toolbar and its tint color that a chat screen lays content into.
 */
interface ChatLayout {
    val tintColor: Int
    val chatToolbar: Toolbar
    val headerContainer: FrameLayout
    val floatingHeaderContainer: FrameLayout
    val actionContainer: FrameLayout
}
