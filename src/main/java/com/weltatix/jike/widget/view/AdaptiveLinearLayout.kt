/*
 * Lays out children in one horizontal row and shares the row's width among children marked
 * adaptive in XML. onMeasure first sets visible adaptive children to GONE so the base LinearLayout
 * measures only the others, then subtracts those fixed widths and measures each adaptive child at
 * its natural width. If they do not all fit, SpaceDistributor writes an assignedWidth into each
 * child's AdaptiveLayoutParams; otherwise a Space child receives the leftover width. Adaptive
 * children are then measured a final time and get back their earlier visibility, so the forced
 * GONE state lasts only inside onMeasure.
 */
package com.weltatix.jike.widget.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Space
import com.weltatix.jike.core.click.view.NightLinearLayout
import io.belvinor.jellow.R
import io.belvinor.android.sdk.collection.replace

/**
 * 可以顺序调整childView宽度的LinearLayout
 */
class AdaptiveLinearLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : NightLinearLayout(context, attrs, defStyleAttr) {

    init {
        // Set in init, so the width arithmetic in onMeasure always works along the horizontal
        // axis.
        orientation = LinearLayout.HORIZONTAL
    }

    /**
     * Adaptive children that were already GONE before measuring; they stay GONE and take no part
     * in sharing the width.
     */
    private val collapsedViews = arrayListOf<View>()
    /**
     * Adaptive children that were INVISIBLE before being forced to GONE, so that state can be put
     * back at the end of onMeasure.
     */
    private val invisibleViews = arrayListOf<View>()
    /**
     * Adaptive children that take part in the current pass, in child order; SpaceDistributor
     * serves them in this order.
     */
    private val averageAdaptedViews = arrayListOf<View>()

    /**
     * All three generators return AdaptiveLayoutParams, so children that get their params from
     * this layout can be cast in onMeasure.
     */
    override fun generateLayoutParams(attrs: AttributeSet?): LinearLayout.LayoutParams = AdaptiveLayoutParams(context, attrs)
    override fun generateLayoutParams(params: ViewGroup.LayoutParams?): LinearLayout.LayoutParams = AdaptiveLayoutParams(params)
    override fun generateDefaultLayoutParams(): LinearLayout.LayoutParams = AdaptiveLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        collapsedViews.clear()
        invisibleViews.clear()
        // 自适应的childView先隐藏，不参与父布局的测量，之后再单独测量
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            if (view != null) {
                val layoutParams = view.layoutParams as? AdaptiveLayoutParams
                // A null or non-adaptive params object yields false here, so only children with
                // layout_adaptive set to true are collected.
                if (layoutParams?.isAdaptive() != true) {
                    continue
                }
                val isAllGone = view.visibility == View.GONE
                if (isAllGone) {
                    collapsedViews.add(view)
                } else {
                    // 恢复原来的状态
                    if (view.visibility == View.INVISIBLE) {
                        invisibleViews.add(view)
                    }
                    // While GONE the child adds nothing to the super.onMeasure total, so
                    // measuredWidth afterwards covers only the other children.
                    view.visibility = View.GONE
                    // 恢复默认宽高
                    (view.layoutParams as AdaptiveLayoutParams).reset()
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Width of this layout as measured without the adaptive children; after the loop below it
        // holds only what the adaptive children can share.
        var totalWidth = measuredWidth
        var totalNaturalWidth = 0
        averageAdaptedViews.clear()
        var spaceView: View? = null
        // 统计有效的childWidth
        for (i in 0 until childCount) {
            var view: View? = getChildAt(i)
            // A Space child never counts as a fixed width; it is measured later with whatever
            // width the adaptive children leave over.
            val isSpaceView = view is Space
            if (isSpaceView) {
                spaceView = view
            }
            // Setting view to null makes the params check below fail, so Space children and
            // collapsed adaptive children are skipped.
            if (isSpaceView || collapsedViews.contains(view)) {
                view = null
            }
            if (view?.layoutParams is AdaptiveLayoutParams) {
                val layoutParams = view.layoutParams as AdaptiveLayoutParams
                if (layoutParams.isAdaptive()) {
                    // 测量childWidth的自然大小
                    view!!.measure(
                            View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.AT_MOST),
                            heightMeasureSpec
                    )
                    // The child was measured with AT_MOST and the parent's full size, so
                    // naturalWidth is its wrap width, capped at the parent's width.
                    layoutParams.naturalWidth = view.measuredWidth
                    totalNaturalWidth += layoutParams.naturalWidth
                    averageAdaptedViews.add(view)
                } else {
                    // 非自适应的children直接作为宽度扣除了
                    totalWidth -= view!!.measuredWidth
                }
            }
        }
        // Example: a 300px row with 100px of fixed children leaves totalWidth 200; adaptive
        // children wanting 150 and 80 total 230, which is more than 200, so the width is shared
        // out.
        val isUnderMeasured = totalNaturalWidth > totalWidth
        if (isUnderMeasured) {
            distributor.distributeSpace(totalWidth, averageAdaptedViews)
        } else {
            // When everything fits, the Space takes exactly the leftover width, e.g. 200 minus 150
            // gives 50px; with no Space child the leftover stays empty.
            spaceView?.measure(
                    View.MeasureSpec.makeMeasureSpec(
                            totalWidth - totalNaturalWidth, View.MeasureSpec.EXACTLY),
                    heightMeasureSpec)
        }

        for (view in averageAdaptedViews) {
            val layoutParams = view.layoutParams as AdaptiveLayoutParams
            // Adaptive children are measured again with their final width and only given back
            // their shown state now; the next onMeasure hides them again first.
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(
                            if (isUnderMeasured) layoutParams.assignedWidth else layoutParams.naturalWidth,
                            View.MeasureSpec.AT_MOST
                    ),
                    heightMeasureSpec
            )
            // Checks the list filled before super.onMeasure, so a child that was INVISIBLE goes
            // back to INVISIBLE and every other one becomes VISIBLE.
            view.visibility = if (invisibleViews.contains(view)) View.INVISIBLE else View.VISIBLE
        }
    }

    /**
     * Only the XML constructor reads layout_adaptive; params built from sizes or copied from other
     * params keep adaptive at false.
     */
    class AdaptiveLayoutParams : LinearLayout.LayoutParams {
        constructor(c: Context, attrs: AttributeSet?) : super(c, attrs) {
            readAttributes(c, attrs)
        }

        constructor(width: Int, height: Int) : super(width, height)

        constructor(p: ViewGroup.LayoutParams?) : super(p)

        private var adaptive = false

        /**
         * Both widths are rewritten on each onMeasure pass: reset clears them, then measuring sets
         * naturalWidth and SpaceDistributor raises assignedWidth.
         */
        var naturalWidth = 0

        // adapt to the width
        var assignedWidth = 0

        fun isAdaptive() = adaptive

        private fun readAttributes(context: Context, attrs: AttributeSet?) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.AdaptiveLinearLayout_Layout)
            // 根据usableWidth分配childView的宽度
            adaptive = array.getBoolean(R.styleable.AdaptiveLinearLayout_Layout_layout_adaptive, false)
            array.recycle()
        }

        /**
         * Called before each measure pass, so assignedWidth starts from 0 for SpaceDistributor.
         */
        fun reset() {
            naturalWidth = 0
            assignedWidth = 0
        }
    }

    /**
     * One instance reused on every measure pass; its lists are cleared at the end of each call.
     */
    private val distributor = SpaceDistributor()

    /**
     * 分解剩余usableWidth
     */
    private class SpaceDistributor {

        private val frozenViews = arrayListOf<View>()
        private val activeViews = ArrayList<View>()

        // Shares total in rounds: each round divides the remaining width evenly among the children
        // still short of naturalWidth. A child whose remaining need fits in the share gets exactly
        // its natural width and drops out. The others grow by the share. Example: total 200, needs
        // 150 and 80: the round-one share of 100 gives 100 and 80, leaving 20. Round two gives the
        // first child the whole 20, ending at 120 and 80.
        fun distributeSpace(total: Int, childViews: List<View>) {
            activeViews.replace(childViews)
            var remainWidth = total
            while (remainWidth > 0 && activeViews.isNotEmpty()) {
                // Integer division; once fewer pixels remain than active children the share is 0
                // and the loop stops, leaving those few pixels unassigned.
                val average = remainWidth / activeViews.size
                if (average > 0) {
                    frozenViews.clear()
                    for (view in activeViews) {
                        val layoutParams = view.layoutParams as AdaptiveLayoutParams
                        val remainDistance = layoutParams.naturalWidth - layoutParams.assignedWidth
                        if (average >= remainDistance) {// 首先check完全满足
                            // 该View完全满足了
                            layoutParams.assignedWidth = layoutParams.naturalWidth
                            // 暂存并在本轮结束后从activeViews中删除
                            frozenViews.add(view)
                            // A child that is nearly full takes only what it still lacks, so the
                            // unused part of its share stays in remainWidth for the next round.
                            remainWidth -= remainDistance
                        } else {
                            // 不够则扩展assignedWidth
                            layoutParams.assignedWidth += average
                            remainWidth -= average
                        }
                    }
                    // Frozen children are removed after the loop over activeViews ends, because
                    // removing them while iterating it would throw.
                    activeViews.removeAll(frozenViews)
                } else {
                    break
                }
            }
            // Both lists are emptied so this reused object keeps no child views between measure
            // passes.
            frozenViews.clear()
            activeViews.clear()
        }
    }
}
