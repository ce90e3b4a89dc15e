/*
 * Shows a loading dialog while a reactive stream is subscribed. When the stream ends, it dismisses
 * the dialog tagged "tag_load" in the same context.
 */
package com.weltatix.jike.loading

import android.content.Context
import com.weltatix.jike.core.toast.DialogManager
import com.weltatix.jike.helper.DialogUtil

/**
 * The dismissable flag is passed to the loading dialog and defaults to true.
 */
class LoadingTransformer<T>(private val context: Context, private val dismissable: Boolean = true) :
        CallbackTransformer<T>(
                {
                    DialogUtil.showLoadingDialog(context, dismissable)
                },
                {
                    DialogManager.dismissTagged(context, "tag_load")
                })
