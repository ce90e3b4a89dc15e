package com.weltatix.jike.view

/**
 * The paging list under the name some pages use.
 */
typealias RgRecyclerView<DATA> = LoadMoreRecyclerView<DATA>
