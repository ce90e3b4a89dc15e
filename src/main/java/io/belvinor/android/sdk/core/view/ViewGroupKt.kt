/*
 * Exposes a lazy sequence over all descendants of a ViewGroup.
 */
package io.belvinor.android.sdk.core.view

import android.view.View
import android.view.ViewGroup

fun ViewGroup.childrenRecursiveSequence(): Sequence<View> = ViewChildrenSequence(this)
