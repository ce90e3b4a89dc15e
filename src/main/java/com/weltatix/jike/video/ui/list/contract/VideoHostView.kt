/*
 * Operations a video host view offers for visibility, position, activity and its Context.
 */
package com.weltatix.jike.video.ui.list.contract

import android.content.Context

interface VideoHostView {

    fun hideVideo()

    fun showVideo()

    fun getHostContext(): Context

    fun setPosition(position: Int)

    fun setActive(active: Boolean)
}
