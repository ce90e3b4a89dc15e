/*
 * Base class for feed cards that hold a horizontal list under a title and a "more" control.
 * bindViews connects that control to a one-option menu and sets the card's bottom margin. Choosing
 * the option removes the card's row from the outer adapter and then calls trackDismiss, which
 * subclasses extend to report the dismissal.
 */
package com.weltatix.jike.business.feed.ui.horizontal

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.core.click.view.NightRelativeLayout
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.view.widget.dialog.MultiStepMenuDialog
import com.weltatix.jike.view.widget.multistep.StepItem
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.setDrawableRight
import io.belvinor.jellow.R

abstract class SimpleHorizontalViewHolder<T : TypeNeo, INNER : ClientItem>(itemView: View, host: ItemList<*>) :
        HorizontalListViewHolder<T, INNER>(itemView, host) {

    @BindView(R.id.lay_container)
    lateinit var layContainer: NightRelativeLayout

    @BindView(R.id.more_view)
    lateinit var moreView: View

    @BindView(R.id.tv_recommend_title)
    lateinit var tvRecommendTitle: TextView

    override fun bindViews() {
        super.bindViews()
        // Each click opens a new menu anchored to the control.
        moreView.clicks().subscribe { showReduceMenu(moreView) }
        (moreView as? TextView)?.let {
            it.setDrawableRight(R.drawable.ic_common_arrow_down, null, context2.dip(3f))
        }
        (layContainer as View).apply {
            // The container's layout params must be MarginLayoutParams for this cast; the bottom
            // margin defaults to 7dp, and subclasses change it through getItemBottomMargin.
            layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply {
                bottomMargin = getItemBottomMargin()
            }
        }
    }

    protected open fun getItemBottomMargin() = context2.dip(7f)

    protected open fun showReduceMenu(anchorView: View) {
        MultiStepMenuDialog(anchorView)
                .addSelection(MultiStepMenuDialog.Selection(StepItem(R.drawable.ic_dismiss_recommend_topic, ResUtil.getString(R.string.reduce_this_recommend))) {
                    // Drop this card from the list, then report the dismissal
                    adapterRaw.removeItemAt(rowPosition)
                    // rowPosition is read when the option is chosen, so the row that gets removed
                    // is this card's row at that moment.
                    trackDismiss()
                })
                .show()
    }
}
