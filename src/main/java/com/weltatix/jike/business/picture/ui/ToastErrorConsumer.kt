/*
 * Reports a failed avatar change with a fixed toast; the error's own message is not shown.
 */
package com.weltatix.jike.business.picture.ui

import com.weltatix.jike.core.toast.Toaster
import io.reactivex.functions.Consumer

internal object ToastErrorConsumer : Consumer<Any> {
    override fun accept(t: Any) {
        onError(t as Throwable)
    }

    fun onError(t: Throwable) {
        Toaster.showText("修改头像失败")
    }
}
