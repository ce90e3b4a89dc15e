package com.weltatix.jike.business.search.ui

import android.content.Context
import com.weltatix.jike.core.domain.ListResponse
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.view.widget.LoadMoreListView
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

abstract class SearchListView<DATA : ClientItem, RESPONSE : ListResponse<DATA>>(context: Context) : LoadMoreListView<DATA, RESPONSE>(context) {

    /**
     * After each load, the background is white only when the adapter has data; a color of 0
     * leaves it transparent when empty.
     */
    override fun onLoadFinished() {
        super.onLoadFinished()
        setBackgroundColor(
                if (!adapter.isDataEmpty) context.color(R.color.jike_background_white)
                else 0
        )
    }
}
