package com.weltatix.jike.ui.adapter

/**
 * The list adapter as RgListFragment.createAdapter() returns it, under the name some pages use.
 */
typealias EasyAdapter = BaseListAdapter<*, *>
