/*
 * Thin wrappers that return the fade animators from ViewAnimUtils unchanged.
 */
package com.weltatix.jike.view.widget

import android.animation.ObjectAnimator
import android.view.View

/**
 * The fades of ViewAnimUtils in the forms the Kotlin callers use: `fadeIn(view)` and
 * `view.fadeOut()`.
 */
fun fadeIn(v: View): ObjectAnimator = ViewAnimUtils.fadeIn(v)

/**
 * Both forms compile to a static method that takes a View, so JvmName keeps the extension from
 * clashing with fadeIn(v).
 */
@JvmName("fadeInThis")
fun View.fadeIn(): ObjectAnimator = ViewAnimUtils.fadeIn(this)

fun fadeOut(v: View): ObjectAnimator = ViewAnimUtils.fadeOut(v)

@JvmName("fadeOutThis")
fun View.fadeOut(): ObjectAnimator = ViewAnimUtils.fadeOut(this)
