/*
 * Builds one grid cell from a layout holding a picture, a hint icon and a placeholder mask.
 * Callers attach click handlers to the picture and the mask, toggle and set images for the mask
 * and hint, and adjust the picture's corner rounding. Rounding starts at 0 in init, and
 * setRadiusConfig adds flags to it until a 0 clears them.
 */
package com.weltatix.jike.view.widget.grid

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.click.view.NightRelativeLayout
import com.weltatix.jike.widget.view.StrokeImageView
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.jellow.R

class GridPicItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : NightRelativeLayout(context, attrs, defStyle) {

    val gridPic: StrokeImageView
    private val placeholderView: ImageView
    private val hintView: ImageView

    init {
        // Inflating with this as root attaches the layout's children here, so the lookups below
        // find them inside this cell.
        val view = View.inflate(context, R.layout.layout_grid_item_pic, this)
        gridPic = view.findViewById(R.id.civ_grid_pic)
        hintView = view.findViewById(R.id.iv_pic_hint)
        placeholderView = view.findViewById(R.id.iv_grid_placeholder_mask)
        // Starting at 0 gives setRadiusConfig's OR a clean base.
        gridPic.radiusConfig = 0
    }

    fun setGridPicClickAction(block: (View) -> Unit) {
        RxView.clicks(gridPic).subscribe { block(gridPic) }
    }

    fun setPlaceholderClickAction(block: (View) -> Unit) {
        RxView.clicks(placeholderView).subscribe { block(placeholderView) }
    }

    fun setPlaceholderVisible(shown: Boolean) {
        placeholderView.setVisibleOrGone { shown }
    }

    fun setPlaceholderRes(res: Int) {
        placeholderView.setImageResource(res)
    }

    fun setHintVisible(shown: Boolean) {
        hintView.setVisibleOrGone { shown }
    }

    fun setHintRes(res: Int) {
        hintView.setImageResource(res)
    }

    /**
     * A 0 clears every flag, and any other value is ORed in. For example, current 1 with config 2
     * gives 3, and a flag can't be dropped alone.
     */
    fun setRadiusConfig(config: Int) {
        if (config == 0) {
            gridPic.radiusConfig = config
        } else {
            gridPic.radiusConfig = gridPic.radiusConfig or config
        }
    }
}
