package com.weltatix.jike.business.chat.view

import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar

/**
 * Container views and toolbar metrics that a chat screen lays content into.
 */
interface ChatLayout {
    val contentFrame: FrameLayout?
    val listContainer: FrameLayout?
    val inputContainer: FrameLayout?
    val toolbarHeight: Int
    val toolbar: Toolbar
}
