/*
 * List item type that hands the personal-update refer layout and a view-holder factory lambda to
 * DividerSpacing, which receives each created view with its host list.
 */
package com.weltatix.jike.business.feed.ui.card.personalupdate

import android.view.View
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.feed.ui.decoration.DividerSpacing
import com.weltatix.jike.core.scaffold.adapter.ItemList
import io.belvinor.jellow.R

class PersonalUpdateReferItem(inner: (View, ItemList<*>) -> ExposureViewHolder<*>) : DividerSpacing(R.layout.list_item_personal_update_refer, inner)
