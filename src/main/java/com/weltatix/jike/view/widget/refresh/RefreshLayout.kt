package com.weltatix.jike.view.widget.refresh

/**
 * The refresh target under the name RgListFragment gives its type parameter.
 */
typealias RefreshLayout<DATA> = RefreshTarget<DATA>
