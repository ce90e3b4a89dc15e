/*
 * Extension functions that give Kotlin properties of the service hub, media statistics, player
 * control, panel adapter, anim helper and arc drawable plain get, set and is function forms. Each
 * one reads or writes the property directly and adds no logic, so a value set through them is seen
 * at once by every reader of the same object.
 */
package com.weltatix.jike.business.media.ui

import com.weltatix.jike.business.media.MediaStatistics
import com.weltatix.jike.business.media.PlayerControl
import com.weltatix.jike.core.ServiceHub

// Accessor forms the media panel (fragment and anim helper) calls on these Kotlin properties.
internal fun ServiceHub.getStatService() = statService
internal fun MediaStatistics.isRadio() = isRadio
internal fun MediaStatistics.setRadio(radio: Boolean) { isRadio = radio }
internal fun MediaStatistics.getClickSource() = clickSource
internal fun MediaStatistics.setClickSource(source: String?) { clickSource = source }
internal fun MediaStatistics.getPendingContexts() = pendingContexts
internal fun PlayerControl.getMediaContext() = mediaContext
internal fun MediaPlugAdapter.isSingleTrack() = isSingleTrack
internal fun MediaPlugAdapter.getCurrentIndex() = currentIndex
internal fun MediaPluginAnimHelper.isExpanded() = isExpanded
internal fun ArcProgressDrawable.setProgress(value: Float) { progress = value }
