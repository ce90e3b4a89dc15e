/*
 * Every member has a default, so implementers override only what they need. By default it is never
 * ready and its title is empty.
 */
package com.weltatix.jike.business.chat.view

import android.content.Intent

interface ChatController {
    fun setListController(listController: ChatInputListener) {}
    val isReady: Boolean
        get() = false
    val title: String?
        get() = ""
    fun onDestroy() {}
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
