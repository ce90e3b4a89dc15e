/*
 * Shows a horizontal row of round colour swatches. A tap reports the swatch's primary colour and
 * the secondary colour at the same index through colorSelectedCallback. The colours come from two
 * parallel string-array resources, and the item count follows the primary list. The swatch size is
 * read from the ColorPickerBar styleable, and each swatch is twice that size square.
 */
package com.weltatix.jike.business.story.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.AppResources
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.view.widget.SpaceItemDecoration
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.useAttrs
import io.belvinor.jellow.R
import io.reactivex.functions.Consumer

class ColorPickerBar @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0) : RecyclerView(context, attr, defStyleAttr) {

    /**
     * Half the swatch edge in pixels; defaults to 11dp.
     */
    private var itemSize = context.dip(11)
    var colorSelectedCallback: ((primaryColor: Int, secondaryColor: Int) -> Unit)? = null

    init {
        useAttrs(attr, AppResources.Styleable.ColorPickerBar) {
            // Reads attribute index 0 of the ColorPickerBar styleable and falls back to 11dp when
            // it is absent.
            itemSize = getDimensionPixelSize(0, context.dip(11))
        }
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        // The bar's callback is read at click time, so it can be assigned after construction;
        // while it is null, taps do nothing.
        adapter = ColorPickerAdapter(itemSize) { primaryColor, secondaryColor ->
            colorSelectedCallback?.invoke(primaryColor, secondaryColor)
        }
        addItemDecoration(SpaceItemDecoration(right = context.dip(16)))
    }

    private class ColorPickerAdapter(private val size: Int, var colorSelectedCallback: (primaryColor: Int, secondaryColor: Int) -> Unit) : RecyclerView.Adapter<ColorPickerAdapter.ColorViewHolder>() {

        private val primaryColors = ServiceHub.application.resources.getStringArray(R.array.story_tag_primary_color_list)
        /**
         * Must have at least as many entries as the primary list, because both are indexed by the
         * same position.
         */
        private val secondaryColors = ServiceHub.application.resources.getStringArray(R.array.story_tag_secondary_color_list)

        override fun getItemCount(): Int {
            return primaryColors.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
            return createView(parent, viewType)
        }

        override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
            bindColorItem(holder, position)
        }


        fun createView(parent: ViewGroup, viewType: Int): ColorViewHolder {
            val view = View(ServiceHub.application)
            // With the default 11dp this yields a 22dp square swatch.
            view.layoutParams = ViewGroup.LayoutParams(size * 2, size * 2)
            return ColorViewHolder(view)
        }

        fun bindColorItem(holder: ColorViewHolder, position: Int) {
            val view = holder.itemView
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            val color = Color.parseColor(primaryColors[position])
            ViewDecorator.newStroke(R.color.white)
                    .setStrokeWidth(2F)
                    .setFillColor(color)
                    .setCornerRadiusRes(size)
                    .bind(view)
            // The consumer captures the colour and position at bind time. The secondary colour is
            // parsed only when the swatch is clicked.
            view.clicks().subscribe(ColorClickConsumer(color, this, position))
        }

        class ColorViewHolder(view: View) : RecyclerView.ViewHolder(view)


        private class ColorClickConsumer(private val color: Int, private val adapter: ColorPickerAdapter, private val position: Int) : Consumer<Unit> {
            override fun accept(t: Unit) {
                onClick(t)
            }

            private fun onClick(unit: Unit) {
                adapter.colorSelectedCallback(color, Color.parseColor(adapter.secondaryColors[position]))
            }
        }
    }
}
