package com.weltatix.jike.view.widget

import android.content.Context
import android.util.AttributeSet
import com.weltatix.jike.core.domain.PagedDataWrapper
import com.weltatix.jike.core.util.RxUtils
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.view.LoadMoreRecyclerView
import io.reactivex.Observable

/**
 * 支持上拉加载更多的列表
 */
abstract class LoadMoreListView<DATA : ClientItem, RESPONSE : PagedDataWrapper<List<DATA>>> : LoadMoreRecyclerView<DATA> {
    var loadMoreKey: Any? = null

    // Callers that hand the key over as a call (a row that already holds the first page).
    @JvmName("applyLoadMoreKey")
    fun setLoadMoreKey(key: Any?) {
        loadMoreKey = key
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, set: AttributeSet?, defStyleAttr: Int) :
            super(context, set, defStyleAttr)

    /**
     * The key from each response is stored for the next page request.
     */
    override fun requestPageAt(position: Int): Observable<List<DATA>> {
        // the first page is requested without a load-more key
        val loadMoreKey = if (position == adapter.firstPage()) null else this.loadMoreKey
        return requestPage(loadMoreKey)
                .doOnNext { msg -> this.loadMoreKey = msg.loadMoreKey() }
                .compose(RxUtils.dataTransformer<RESPONSE, List<DATA>>())
    }

    /**
     * More pages exist only while the last response gave a non-null load-more key.
     */
    override val canLoadMore: Boolean
        get() = null != loadMoreKey

    /**
     * Implementations fetch one page; a null key means the first page.
     */
    protected abstract fun requestPage(loadMoreKey: Any?): Observable<out RESPONSE>
}
