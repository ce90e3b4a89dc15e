/*
 * A top-level shortcut that lets Kotlin callers toast without naming Toaster.
 */
package com.weltatix.jike.core.toast

/**
 * Shows [text] as a short toast (Toaster.showText).
 */
fun toast(text: CharSequence) {
    Toaster.showText(text)
}
