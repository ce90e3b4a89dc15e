package com.weltatix.jike.view.widget

import android.content.Context
import android.util.AttributeSet
import com.weltatix.jike.core.domain.PagedDataWrapper
import com.weltatix.jike.core.util.RxUtils
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.view.LoadMoreRecyclerView

/**
 * 支持上拉加载更多的列表
 */
abstract class LoadMoreListView<DATA : ClientItem, RESPONSE : PagedDataWrapper<List<DATA>>> : LoadMoreRecyclerView<DATA> {
    var loadMoreKey: Any? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, set: AttributeSet?, defStyleAttr: Int) :
            super(context, set, defStyleAttr)

    /**
     * The key from each response is stored for the next page request.
     */
    override fun isItemAtTop(position: Int): io.reactivex.t<List<DATA>> {
        // the first page is requested without a load-more key
        val loadMoreKey = if (position == adapter.firstPage()) null else this.loadMoreKey
        return requestPage(loadMoreKey)
                .b { msg -> this.loadMoreKey = msg.loadMoreKey() }
                .a(RxUtils.dataTransformer())
    }

    /**
     * More pages exist only while the last response gave a non-null load-more key.
     */
    override fun canLoadMore(): Boolean {
        return null != loadMoreKey
    }

    /**
     * Implementations fetch one page; a null key means the first page.
     */
    protected abstract fun requestPage(loadMoreKey: Any?): io.reactivex.t<out RESPONSE>
}
