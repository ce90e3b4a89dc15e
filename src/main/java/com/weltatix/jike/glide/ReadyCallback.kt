/*
 * A functional callback that TransitionReadyTarget invokes once a loaded resource is displayed.
 */
package com.weltatix.jike.glide

fun interface ReadyCallback {

    fun onReady()
}
