package com.weltatix.jike.business.personalupdate.create.ui

import com.weltatix.jike.data.server.meta.LinkInfo
import com.weltatix.jike.ui.activity.RgGenericActivity
import io.reactivex.Observable

/**
 * Link preview attached to a post; currentLinkInfo and linkInfoChanges are both nullable, covering
 * the no-link state.
 */
interface LinkReferView {

    val currentLinkInfo: LinkInfo?
    fun setLinkInfo(info: LinkInfo)
    fun setUrl(url: String)
    fun clear()
    fun setLoading(loading: Boolean)

    val activityEvents: Observable<RgGenericActivity<*>>
    val linkInfoChanges: Observable<LinkInfo?>
}
