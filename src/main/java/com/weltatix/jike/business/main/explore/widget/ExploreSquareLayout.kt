/*
 * Shows up to four cards in a fixed two-by-two grid, and each cell is a copy of the same inflated
 * card layout. onMeasure splits the available space, minus padding and one spacing gap, into equal
 * cells and stores the size in cellWidth and cellHeight. onLayout reads those fields, so it relies
 * on a measure pass having run first. bindCards fills the cells in order and hides any cells left
 * over. reportImpressions later sends a view event for every card stored by the last bind.
 */
package com.weltatix.jike.business.main.explore.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.click.view.NightFrameLayout
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.data.server.meta.explore.RemainCard
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.Navigator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.collection.replace
import io.belvinor.jellow.R

class ExploreSquareLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : NightFrameLayout(context, attrs, defStyleAttr) {

    private val cards = mutableListOf<RemainCard>()
    /**
     * Gap in pixels between the two columns and between the two rows. It is subtracted once from
     * each dimension when the cells are sized.
     */
    private val spacing = context.dip(15)

    private var cellWidth: Int = 0
    private var cellHeight: Int = 0

    init {
        (0 until 4).forEach {
            View.inflate(context, R.layout.layout_explore_square_card, this)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val measureWidth = MeasureSpec.getSize(widthMeasureSpec)
        val measureWidthMode = MeasureSpec.getMode(widthMeasureSpec)
        val measureHeight = MeasureSpec.getSize(heightMeasureSpec)
        val measureHeightMode = MeasureSpec.getMode(heightMeasureSpec)

        // With no width limit the screen width is used instead of the measured size, so cells
        // still get a real size. Height is handled the same way below.
        val width = if (measureWidthMode == MeasureSpec.UNSPECIFIED) {
            DisplayUtil.screenWidth
        } else {
            measureWidth
        }

        val height = if (measureHeightMode == MeasureSpec.UNSPECIFIED) {
            DisplayUtil.screenHeight
        } else {
            measureHeight
        }

        // Example: a width of 1080, no padding and a spacing of 45 px gives (1080 - 45) / 2 = 517
        // px per cell. Integer division drops the odd pixel.
        cellWidth = (width - paddingLeft - paddingRight - spacing) / 2
        cellHeight = (height - paddingTop - paddingBottom - spacing) / 2

        // Every card is forced to the exact cell size, whatever its own layout params say.
        children.forEach {
            it.measure(
                MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY)
            )
        }

        setMeasuredDimension(width, height)
    }

    // Lays the four cards out as a 2x2 grid
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, this.left, this.top, this.right, this.bottom)
        val childLeft = paddingLeft
        val childTop = paddingTop
        layoutCell(0, childLeft, childTop)
        val position2X = childLeft + cellWidth + spacing
        layoutCell(1, position2X, childTop)
        // Subtracting the column step again brings the value back to childLeft, so both rows start
        // at the same left edge.
        val row2Left = position2X - (cellWidth + spacing)
        val row2Top = childTop + cellHeight + spacing
        layoutCell(2, row2Left, row2Top)
        layoutCell(3, row2Left + cellWidth + spacing, row2Top)
    }

    private fun layoutCell(index: Int, left: Int, top: Int) {
        val view = getChildAt(index)
        view.layout(left, top, left + cellWidth, top + cellHeight)
    }

    fun bindCards(data: List<RemainCard>) {
        cards.replace(data)
        var index = 0
        // At most childCount cards are bound. Extra entries in data are still kept in cards but
        // get no view.
        while (index < data.size && index < childCount) {
            val card = data[index]
            val child = getChildAt(index)
            bindCard(child, card)
            child.visibility = View.VISIBLE
            index++
        }
        // Cells without data become GONE, but onLayout still gives them a position.
        while (index < childCount) {
            getChildAt(index).visibility = View.GONE
            index++
        }
    }

    private fun bindCard(view: View, card: RemainCard) {
        val ivBg = view.findViewById<ImageView>(R.id.iv_pic)
        val ivIcon = view.findViewById<ImageView>(R.id.iv_icon)
        RgGlideRequests.with(this).asDrawable().load(card.backgroundPicUrl)
        RgGlideRequests.with(this).asDrawable().load(card.iconUrl)

        // Tapping the cell opens the card url and logs a click under the same tag that
        // reportImpressions uses.
        RxView.clicks(view).subscribe {
            Navigator.openUrl(context, card.url)
            ServiceHub.getStatService().trackClick(card, "daily_cards_bulletin")
        }

        // The background and icon images load into the card's own image views.
        RgGlideRequests.with(this).load(card.backgroundPicUrl).into(ivBg)
        RgGlideRequests.with(this).load(card.iconUrl).into(ivIcon)

        view.findViewById<TextView>(R.id.tv_content).apply {
            text = card.text
        }
    }

    fun setContentAlpha(a: Float) {
        // Fades the whole layout rather than single cards. hideContent sets it fully transparent.
        alpha = a
    }

    fun hideContent() {
        setContentAlpha(0f)
    }

    fun reportImpressions() {
        // Sends one view event per card from the most recent bindCards call, including cards that
        // had no cell.
        cards.forEach {
            ServiceHub.getStatService().trackView(it, "daily_cards_bulletin")
        }
    }
}
