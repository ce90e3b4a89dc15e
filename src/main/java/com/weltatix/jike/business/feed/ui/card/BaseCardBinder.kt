/*
 * Inflates a card layout, wraps it in a CompositeCardViewHolder that builds its inner holder
 * through the supplied function, and binds items by delegating to that holder. The margin rule
 * lives in the anonymous holder created here: it checks shouldHideDivider first, then the holder's
 * own margin, then getDividerHeight, so subclasses change spacing by overriding those two hooks.
 */
package com.weltatix.jike.business.feed.ui.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.weltatix.jike.business.core.viewholder.RgViewHolder
import com.weltatix.jike.core.function.BiResponseMapper
import com.weltatix.jike.core.function.Provider
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.scaffold.multitype.ItemBinder
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.server.meta.type.TypeNeo

/**
 * 作为 card viewHolder 的创建 + 绑定功能类
 */
open class BaseCardBinder
    (private var layoutRes: Int,
     getInnerViewHolder: (View, ItemList<*>) -> RgViewHolder<*>)
    : ItemBinder<ClientItem, CompositeCardViewHolder> {

    // When present, its value overwrites layoutRes on every createViewHolder call, so the last
    // provided layout is also kept for later calls.
    private var layoutResProvider: Provider<Int>? = null
    // Adapts the Kotlin lambda to the BiResponseMapper type the composite holder expects.
    private val innerViewHolderFactory: BiResponseMapper<View, ItemList<*>, RgViewHolder<*>> =
        BiResponseMapper { view, host -> getInnerViewHolder(view, host) }

    override fun bindViewHolder(holder: CompositeCardViewHolder, item: ClientItem, position: Int) {
        holder.bind(item, position)
    }

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup, host: ItemList<ClientItem>): CompositeCardViewHolder {
        layoutResProvider?.let {
            layoutRes = it.call()
        }
        val view = inflater.inflate(layoutRes, parent, false)
        return object : CompositeCardViewHolder(view, host, innerViewHolderFactory) {
            override fun getCustomMargin(position: Int): Int = when {
                // Example: a non-negative margin such as 8 is used as is, while a negative one
                // falls through to getDividerHeight, which returns -1 here unless overridden.
                shouldHideDivider(this, position) -> 0
                else -> super.getCustomMargin(position).takeIf { it >= 0 } ?: getDividerHeight(this, position)
            }
        }
    }

    /**
     * 未知类型的卡片，或相邻条目没有底部分割线时，隐藏分割线
     */
    protected open fun shouldHideDivider(vh: CompositeCardViewHolder, position: Int): Boolean {
        return when {
            // Unknown TypeNeo cards never show a divider, whatever their neighbours are.
            vh.data is TypeNeo && (vh.data as TypeNeo).isTypeUnknown -> true
            else -> vh.hasPreviousMatch(position) { it is ClientItem && !it.hasBottomDivider() }
        }
    }

    /**
     * 分割线高度，-1 表示不指定
     */
    protected open fun getDividerHeight(vh: CompositeCardViewHolder, position: Int): Int {
        return -1
    }


}
