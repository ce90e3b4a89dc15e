/*
 * View holder for a section title row in the find-user list that shows the bound item's title.
 */
package com.weltatix.jike.business.finduser.ui

import android.view.View
import android.widget.TextView
import butterknife.BindView
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.finduser.domain.FindUserTitleItem
import com.weltatix.jike.core.scaffold.adapter.ItemList
import io.belvinor.jellow.R

class FindUserTitleViewHolder(itemView: View, host: ItemList<*>) :
    ExposureViewHolder<FindUserTitleItem>(itemView, host) {

    @BindView(R.id.tv_find_user_title)
    lateinit var tvFindUserTitle: TextView

    /**
     * Reads from the non-null item argument, not from the nullable data.
     */
    override fun onBind(data: FindUserTitleItem?, item: FindUserTitleItem, position: Int) {
        tvFindUserTitle.text = item.title
    }

}
