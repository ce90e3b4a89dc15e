package com.weltatix.jike.core.scaffold.recyclerview

import com.weltatix.jike.core.scaffold.adapter.ItemList

/**
 * The list a view holder belongs to, under the name the holder factories use.
 */
typealias ViewHolderHost<T> = ItemList<T>
