/*
 * Callbacks for showing, updating and hiding a forward-time overlay.
 */
package com.weltatix.jike.video.ui.controller

interface VideoControllerHost {
    fun showForward()
    fun updateForwardText(playTimeStr: String, deltaTimeStr: String)
    fun hideForward()
}
