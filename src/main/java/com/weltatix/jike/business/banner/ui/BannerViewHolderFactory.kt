/*
 * Adapter that inflates itemLayout and wraps it in a plain BannerViewHolder. Item creation goes
 * through createPlaceholderHolder, so a subclass can change the holder type by overriding that one
 * method.
 */
package com.weltatix.jike.business.banner.ui

import android.view.ViewGroup
import com.weltatix.jike.core.scaffold.adapter.BaseViewHolder
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.type.banner.Banner
import com.weltatix.jike.ui.adapter.BaseViewHolderAdapter

open class BannerViewHolderFactory(itemLayout: Int) : BaseViewHolderAdapter<BannerViewHolder, Banner>(BannerViewHolder::class.java, itemLayout) {

    override fun createItemHolder(parent: ViewGroup): BannerViewHolder? {
        return createPlaceholderHolder(parent)
    }

    protected open fun createPlaceholderHolder(parent: ViewGroup): BannerViewHolder? {
        val view = ViewUtils.inflate(parent.context, itemLayout, parent)
        // The adapter itself is passed as the holder's host ItemList.
        return BannerViewHolder(view, this)
    }
}
