/*
 * Feeds StepItem rows to a RecyclerView, with one ViewHolder per row. setData swaps in a new item
 * list and click callback together, then redraws every row. Each holder is bound with the whole
 * list and its own position, so a row can tell whether it is the last one. A row shows its label,
 * an optional hint, an icon from either a drawable resource or a loaded image, and an arrow when
 * the item is selected.
 */
package com.weltatix.jike.view.widget.multistep

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.core.util.DrawableUtils
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.glide.request.RgGlideRequests
import io.belvinor.android.sdk.collection.replace
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

class MultiStepMenuAdapter(private val data: MutableList<StepItem> = mutableListOf()) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced on each setData. It is null before the first call, so clicks before then do
     * nothing.
     */
    private var clickListener: ((position: Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as ViewHolder, position)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun bindItem(holder: ViewHolder, position: Int) {
        holder.bind(data, position, clickListener)
    }

    fun setData(multiMenuData: MultiMenuData) {
        this.clickListener = multiMenuData.clickListener
        this.data.replace(multiMenuData.itemList)
        // A full refresh, because the new list may differ from the old one in both length and
        // content.
        notifyDataSetChanged()
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ViewUtils.inflate(R.layout.list_item_multi_step_menu_item, parent))
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @BindView(R.id.iv_icon)
        lateinit var ivIcon: ImageView
        @BindView(R.id.tv_content)
        lateinit var tvContent: TextView
        @BindView(R.id.divider)
        lateinit var divider: View
        @BindView(R.id.tv_hint)
        lateinit var tvHint: TextView
        @BindView(R.id.iv_right_arrow)
        lateinit var ivRightArrow: View

        init {
            ButterKnife.bind(this, itemView)
        }

        fun bind(data: List<StepItem>, position: Int, clickListener: ((position: Int) -> Unit)?) {
            val context = itemView.context
            val item = data[position]

            // Only the last row has no divider. For example, with 3 items, position 2 hides its
            // divider.
            divider.setVisibleOrGone { position != data.size - 1 }
            tvContent.text = item.label
            // The hint row is shown only when subtitle has text, and only then is the text set.
            tvHint.takeIfVisible { !item.subtitle.isNullOrEmpty() }?.text = item.subtitle
            // The icon shows when type holds a nonzero resource id or tag is non-empty. When both
            // are set, type wins and tag is ignored.
            ivIcon.takeIfVisible { item.type != 0 || !item.tag.isNullOrEmpty() }?.run {
                if (item.type != 0) {
                    // A nonzero progress is passed to DrawableUtils.getTintedDrawable along with
                    // the resource; otherwise the plain resource is loaded.
                    val drawable = if (item.progress != 0) {
                        DrawableUtils.getTintedDrawable(context, item.type, item.progress)
                    } else {
                        ContextCompat.getDrawable(context, item.type)
                    }
                    drawable?.let { setImageDrawable(it) }
                } else {
                    RgGlideRequests.with(this).load(item.tag).into(this)
                }
            }
            ivRightArrow.setVisibleOrGone { item.selected }
            // The callback receives the position this holder was bound at.
            itemView.clicks()
                    .subscribe { clickListener?.invoke(position) }
        }
    }
}
