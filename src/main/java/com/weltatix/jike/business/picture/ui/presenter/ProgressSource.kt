/*
 * Exposes an integer progress and builds per-position float progress callbacks.
 */
package com.weltatix.jike.business.picture.ui.presenter

interface ProgressSource {

    val progress: Int

    fun observeProgress(pos: Int): (progress: Float) -> Unit
}
