/*
 * Declares the link preview the create-post screen drives. It loads a link from a string, holds
 * the resulting LinkInfo or null, toggles visibility, and streams add-link clicks with the
 * activity and LinkInfo values.
 */
package com.weltatix.jike.business.personalupdate.create.ui

import com.weltatix.jike.data.server.meta.LinkInfo
import com.weltatix.jike.ui.activity.RgGenericActivity
import io.reactivex.Observable

/**
 * Link preview attached to a post; currentLinkInfo is nullable, covering the no-link state.
 */
interface LinkReferView {

    fun getLinkInfo(): LinkInfo?
    fun setLinkInfo(info: LinkInfo?)
    fun loadLink(link: String)
    fun clearLink()
    fun setLinkVisible(show: Boolean)

    fun addLinkObservable(): Observable<RgGenericActivity<*>>
    fun linkObservable(): Observable<LinkInfo>

    // The presenter's names.
    fun currentLinkInfo(): LinkInfo? = getLinkInfo()
    /**
     * Takes a non-null LinkInfo, unlike setLinkInfo; clearing goes through clear.
     */
    fun showLinkInfo(info: LinkInfo) = setLinkInfo(info)
    fun clear() = clearLink()
    fun observeAddClicks(): Observable<RgGenericActivity<*>> = addLinkObservable()
    fun observeLinkInfo(): Observable<LinkInfo> = linkObservable()
}
