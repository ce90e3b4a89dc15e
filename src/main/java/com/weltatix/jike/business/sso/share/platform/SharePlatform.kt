package com.weltatix.jike.business.sso.share.platform

import android.graphics.drawable.Drawable

/**
 * Share platform.
 */
interface SharePlatform {

    /**
     * display name.
     */
    val label: String

    /**
     * icon.
     */
    val icon: Drawable?

    /**
     * Whether use this platform to share.
     */
    fun isShareable(): Boolean

    /**
     * Share immediately, if unnecessary then do nothing.
     */
    fun shareDirectly()

    /**
     * Need to show a preview chooser.
     */
    fun showsPreview(): Boolean = true

    /**
     * Perform share.
     */
    fun performShare()

    /**
     * Empty companion object, kept so extension members can be attached to SharePlatform itself.
     */
    companion object
}
