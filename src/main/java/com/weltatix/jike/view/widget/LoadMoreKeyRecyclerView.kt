package com.weltatix.jike.view.widget

/**
 * The paged list that keeps the server's load-more key, under the name some pages use.
 */
typealias LoadMoreKeyRecyclerView<DATA, RESPONSE> = LoadMoreListView<DATA, RESPONSE>
