/*
 * Decides whether a VideoContent may play; the registry default refuses every item.
 */
package com.weltatix.jike.video

import com.weltatix.jike.data.client.ability.VideoContent

interface VideoEligibilityChecker {
    fun canPlayMediable(mediable: VideoContent): Boolean
}
