package com.weltatix.jike.ui.adapter

/**
 * The name the feed rows use for the list adapter.
 */
typealias RgAdapter<VH, DATA> = BaseListAdapter<VH, DATA>
