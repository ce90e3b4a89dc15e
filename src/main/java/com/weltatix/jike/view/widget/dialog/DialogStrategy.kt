/*
 * Holds a dialog's title, content, button labels and optional confirm and cancel callbacks.
 */
package com.weltatix.jike.view.widget.dialog

sealed class DialogStrategy(val title: String, val content: String) {
    var confirmText = "同意并发送"
    var cancelText = "取消"
        private set

    var onConfirm: (() -> Unit)? = null
    var onCancel: (() -> Unit)? = null
}
