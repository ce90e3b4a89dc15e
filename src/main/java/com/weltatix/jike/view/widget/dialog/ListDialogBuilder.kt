/*
 * Shows a list-style dialog: setItemsRes loads the labels, build() creates one row per label in a
 * white vertical layout and shows it through DialogUtil, and the index methods then update the
 * created rows. Tapping a row passes its index to the click listener and then dismisses every
 * dialog for the context. The listener is read at tap time, so it may be set after build();
 * setItemText and setItemChecked do nothing before build() or for indices out of range.
 */
package com.weltatix.jike.view.widget.dialog

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ArrayRes
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.core.click.view.DaTextView
import com.weltatix.jike.core.click.view.NightLinearLayout
import com.weltatix.jike.core.toast.DialogManager
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dimensionPixelSize
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.collection.replace
import io.belvinor.jellow.R

class ListDialogBuilder(private val context: Context) {
    private val items = arrayListOf<String>()
    private val itemViews = arrayListOf<TextView>()
    private var itemClickListener: ((Int) -> Unit)? = null

    fun setItemsRes(@ArrayRes arrayId: Int): ListDialogBuilder {
        items.replace(context.resources.getStringArray(arrayId).asList())
        return this
    }

    fun build(): ListDialogBuilder {
        val layout = NightLinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(0, layout.context.dip(5), 0, layout.context.dip(5))
        ViewDecorator.newCornerFill(R.color.jike_background_white)
            .bind(layout)

        items.forEach { item ->
            createItemView(item, layout).also {
                layout.addView(it)
                itemViews.add(it)
                it.clicks()
                    .subscribe {
                        // indexOf returns the first matching label, so with duplicate labels such
                        // as [A, B, A] tapping the last row reports 0.
                        itemClickListener?.invoke(items.indexOf(item))
                        DialogManager.dismissAll(context)
                    }
            }
        }

        DialogUtil
            .showCustomDialog(
                context,
                layout,
                context.dimensionPixelSize(R.dimen.jike_dialog_horizontal_margin)
            )
        return this
    }

    private fun createItemView(item: String, layout: LinearLayout): TextView {
        // The inflated row root must be a DaTextView or the cast throws ClassCastException.
        val view = ViewUtils.inflate(context, R.layout.list_item_dialog_select, layout) as DaTextView
        view.setTextColorRes(R.color.jike_text_dark_gray)
        view.text = item
        return view
    }

    fun setItemText(index: Int, text: String) {
        itemViews.getOrNull(index)?.text = text
    }

    fun setItemChecked(index: Int, checked: Boolean) {
        itemViews.getOrNull(index)?.isSelected = checked
    }

    fun setItemClickListener(itemClickListener: (Int) -> Unit) {
        this.itemClickListener = itemClickListener
    }

    /**
     * Counts the loaded labels, not the created rows.
     */
    fun getItemCount() = items.size
}
