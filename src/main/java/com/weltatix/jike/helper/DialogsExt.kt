package com.weltatix.jike.helper

import android.content.Context
import io.belvinor.jellow.R
import io.reactivex.Observable

// The double-check dialogs of DialogsKt with the context as the first argument (for callers that
// are not a Context themselves).
fun showDoubleCheck(
    context: Context, message: String, positiveText: String = context.getString(R.string.ok),
    negativeText: String = context.getString(R.string.cancel),
    onPositive: (() -> Unit)? = null, onNegative: (() -> Unit)? = null,
    onCancel: (() -> Unit)? = null
) = context.showDoubleCheck(message, positiveText, negativeText, onPositive, onNegative, onCancel)

fun showDoubleCheckObservable(
    context: Context, message: String, positiveText: String = context.getString(R.string.ok),
    negativeText: String = context.getString(R.string.cancel)
): Observable<Boolean> = context.showDoubleCheckObs(message, positiveText, negativeText)
