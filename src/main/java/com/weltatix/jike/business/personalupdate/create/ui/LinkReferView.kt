package com.weltatix.jike.business.personalupdate.create.ui

import com.weltatix.jike.data.server.meta.LinkInfo
import com.weltatix.jike.ui.activity.RgGenericActivity
import io.reactivex.Observable

/**
 * Link preview attached to a post; currentLinkInfo is nullable, covering the no-link state.
 */
interface LinkReferView {

    fun currentLinkInfo(): LinkInfo?
    fun showLinkInfo(info: LinkInfo)
    fun loadLink(link: String)
    fun clear()
    fun setLinkVisible(show: Boolean)

    fun observeAddClicks(): Observable<RgGenericActivity<*>>
    fun observeLinkInfo(): Observable<LinkInfo>
}
