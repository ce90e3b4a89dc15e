/*
 * Wraps an inner RgViewHolder that shares the same item view, creating it lazily on first need and
 * forwarding binding, attachment and exposure calls to it. Binding unwraps SingleContainer items
 * so the inner holder receives the contained item. Holders built without a creator never get an
 * inner holder, so every forward becomes a no-op and margin and grouping queries fall back to
 * RgViewHolder.
 */
package com.weltatix.jike.business.feed.ui.card

import android.view.View
import com.weltatix.jike.business.core.viewholder.RgViewHolder
import com.weltatix.jike.core.function.BiResponseMapper
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.server.meta.type.container.SingleContainer

/**
 * 卡片外层 viewHolder，通过 getInnerViewHolder 构建内部 viewHolder，
 * 并将绑定与曝光事件转发给它
 */
open class CompositeCardViewHolder : RgViewHolder<ClientItem> {

    var innerViewHolder: RgViewHolder<*>? = null
        private set
    private var innerViewHolderCreator: BiResponseMapper<View, ItemList<*>, RgViewHolder<*>>? = null

    constructor(itemView: View, host: ItemList<*>) : super(itemView, host)

    constructor(itemView: View, host: ItemList<*>,
                getInnerViewHolder: BiResponseMapper<View, ItemList<*>, RgViewHolder<*>>)
        : this(itemView, host) {
        innerViewHolderCreator = getInnerViewHolder
    }

    /**
     * Creates the inner holder at most once: it is given itemView and the adapter, bindViews runs
     * before setParent, and the result is cached.
     */
    private fun ensureInnerViewHolder(): RgViewHolder<*>? = innerViewHolder
            ?: innerViewHolderCreator?.let {
                it.call(itemView, adapterRaw)
                        .apply { bindViews() }
                        .apply { setParent(this@CompositeCardViewHolder) }
                        .also { vh -> innerViewHolder = vh }
            }

    override fun onBind(t: ClientItem?, item: ClientItem, position: Int) {
        ensureInnerViewHolder()
                ?.let {
                    @Suppress("UNCHECKED_CAST")
                    if (item is SingleContainer<*>) {
                        (it as RgViewHolder<Any>).bind(item.item, position)
                    } else {
                        (it as RgViewHolder<Any>).bind(item, position)
                    }
                }
    }

    override fun notifyExposure(position: Int, obj: Any?) {
        super.notifyExposure(position, obj)
        ensureInnerViewHolder()?.notifyExposure(position, obj)
    }

    /**
     * Unlike the exposure methods, this does not call super.markAttached; only the inner holder is
     * marked.
     */
    override fun markAttached() {
        ensureInnerViewHolder()?.markAttached()
    }

    override fun startExposure() {
        super.startExposure()
        ensureInnerViewHolder()?.startExposure()
    }

    override fun stopExposure() {
        super.stopExposure()
        ensureInnerViewHolder()?.stopExposure()
    }

    /**
     * Uses the cached field rather than ensureInnerViewHolder, so before any bind or exposure call
     * this falls back to the superclass margin.
     */
    override fun getCustomMargin(position: Int): Int {
        return innerViewHolder?.getCustomMargin(position) ?: super.getCustomMargin(position)
    }

    override fun isFirstInGroup(): Boolean {
        return innerViewHolder?.isFirstInGroup() ?: super.isFirstInGroup()
    }
}
