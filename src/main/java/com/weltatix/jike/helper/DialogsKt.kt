/*
 * Context extensions that build dialogs through DialogManager: a two-button confirmation with
 * optional callbacks, an Observable wrapper around it, and a one-button tips dialog.
 */
package com.weltatix.jike.helper

import android.content.DialogInterface
import android.content.Context
import com.weltatix.jike.core.toast.DialogManager
import io.belvinor.jellow.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 提供一些实用性 UI 窗口
 */

fun Context.showDoubleCheck(
    message: String, positiveText: String = getString(R.string.ok),
    negativeText: String = getString(R.string.cancel),
    onPositive: (() -> Unit)? = null, onNegative: (() -> Unit)? = null,
    onCancel: (() -> Unit)? = null
) {
    // Cancelling the dialog goes to onCancel, not onNegative, so callers can tell a dismissal
    // apart from an explicit refusal.
    DialogManager.createBuilderForContext(this)
        .setMessage(message)
        .setPositiveButton(positiveText, DialogInterface.OnClickListener { _, _ -> onPositive?.invoke() })
        .setNegativeButton(negativeText, DialogInterface.OnClickListener { _, _ -> onNegative?.invoke() })
        .setOnCancelListener(DialogInterface.OnCancelListener { onCancel?.invoke() })
        .show()
}

fun Context.showDoubleCheckObs(
    message: String, positiveText: String = getString(R.string.ok),
    negativeText: String = getString(R.string.cancel)
): Observable<Boolean> {
    // Each subscription shows a new dialog. The positive button emits true, while the negative
    // button and cancelling both emit false, and every path completes after its single item. Items
    // are delivered on the main thread.
    return Observable.create<Boolean> {
        showDoubleCheck(message, positiveText, negativeText, {
            it.onNext(true)
            it.onComplete()
        }, {
            it.onNext(false)
            it.onComplete()
        }, {
            it.onNext(false)
            it.onComplete()
        })
    }.observeOn(AndroidSchedulers.mainThread())
}

/**
 * The title defaults to the fixed string shown. Cancelling calls onCancel rather than onOk.
 */
fun Context.showTipsDialog(message: String, title: String = "提示", onOk: (() -> Unit)? = null, onCancel: (() -> Unit)? = null) {
    DialogManager.createBuilderForContext(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton("我知道了", DialogInterface.OnClickListener { _, _ ->
            onOk?.invoke()
        })
        .setOnCancelListener(DialogInterface.OnCancelListener {
            onCancel?.invoke()
        })
        .show()
}
