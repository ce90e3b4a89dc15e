/*
 * Shows a content item's text with a toggle that either cuts it to a set number of lines or shows
 * it whole, and stores the choice on the ContentAbility so a rebound view restores it. bind stores
 * the item and picks a line-count callback, then sets the text. checkLineCount lays the text out
 * at this view's width and tells that callback whether it reaches lineThreshold; onMeasure reruns
 * the check once a width exists. The toggle's click handler flips the state, updates maxLines and
 * label, may scroll the row back into view, and notifies the listener. Note that expanded being
 * true means the text is cut.
 */
package com.weltatix.jike.view.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.core.view.setVisible
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.weltatix.jike.core.click.view.NightRelativeLayout
import com.weltatix.jike.core.util.DeviceRom
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.client.ability.ContentAbility
import com.weltatix.jike.data.client.ability.MarkedContent
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.view.widget.span.MarkSpanBuilder
import com.weltatix.jike.widget.view.slicetext.SliceTouchListener
import io.belvinor.android.sdk.attr.dimensionPixelSize
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.useAttrs
import io.belvinor.android.sdk.core.view.createStaticLayout
import io.belvinor.jellow.R

class CollapseTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : NightRelativeLayout(context, attrs, defStyleAttr) {
    @BindView(R.id.tv_content)
    lateinit var tvContent: TextView
    @BindView(R.id.tv_expand_or_collapse)
    lateinit var tvExpandOrCollapse: TextView

    /**
     * True means tvContent is limited to collapsedLines and the toggle offers expanding; false
     * means full text. It is stored on collapsible as state 1 for true and 2 for false.
     */
    private var expanded = false
    /**
     * Row passed to bind: the slice text root tag, the performClick target in light style, and the
     * way to the parent RecyclerView.
     */
    private var itemView: View? = null
    private var collapsible: ContentAbility? = null
    private var onCollapseChangeListener: ((Boolean) -> Unit)? = null
    /**
     * Chosen in bind and called by checkLineCount with whether the line count reaches
     * lineThreshold; null skips the check.
     */
    private var lineCountListener: ((Boolean) -> Unit)? = null

    /**
     * Once set, bind never shows the toggle or writes state; only the layer-type check runs.
     */
    private var pinned = false
    private var lightStyle = false
    private var scrollToTop = false
    /**
     * Defaults 15 and 7: a 20-line text is cut to 7 lines, a 14-line text stays whole. XML
     * attributes or setLineLimits override them.
     */
    private var lineThreshold = 15
    private var collapsedLines = 7

    init {
        initView(context, attrs)
    }

    fun setOnCollapseChangeListener(listener: (Boolean) -> Unit) {
        this.onCollapseChangeListener = listener
    }

    fun setTextSize(size: Int) {
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.toFloat())
        tvExpandOrCollapse.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.toFloat())
    }

    fun enableScrollToTop() {
        scrollToTop = true
    }

    fun setLineLimits(threshold: Int, collapsed: Int) {
        lineThreshold = threshold
        collapsedLines = collapsed
    }

    fun pinCollapsed() {
        pinned = true
    }

    fun useLightStyle() {
        lightStyle = true
    }

    @SuppressLint("ClickableViewAccessibility")
    fun bind(itemView: View, collapsible: ContentAbility) {
        this.itemView = itemView
        this.collapsible = collapsible
        // A recycled view may carry the previous item's settings, so the toggle is hidden and the
        // text unlimited before a branch decides otherwise.
        updateVisibility(false)
        tvContent.maxLines = Int.MAX_VALUE
        // 如果 pin 住了，不允许修改属性
        if (pinned) {
            lineCountListener = layerTypeListener
        } else if (-1 == collapsible.state()) {
            // 没有初始化的状态，默认是折叠的
            lineCountListener = {
                layerTypeListener(it)
                if (it) {
                    // This runs later from a posted check, so it only acts if the view still shows
                    // this item and no state was stored meanwhile; it then stores 1 and cuts the
                    // text.
                    if (collapsible == this.collapsible && -1 == collapsible.state()) {
                        collapsible.setState(1)
                        expanded = true
                        tvContent.maxLines = collapsedLines
                        updateVisibility(true)
                        updateExpandText(true)
                    }
                }
            }
        } else {
            lineCountListener = null
            // Any stored state but 0 shows the toggle: 1 restores the cut text, 2 the full text
            // with the collapse label.
            val collapseExpand = collapsible.state() != 0
            layerTypeListener(collapseExpand)
            if (collapseExpand) {
                expanded = 1 == collapsible.state()
                tvContent.maxLines = if (expanded) collapsedLines else Int.MAX_VALUE
                updateVisibility(true)
                updateExpandText(expanded)
            }
        }
        run {
            val content =
                if (collapsible is MarkedContent) MarkSpanBuilder.buildSpannable(collapsible, context.color(R.color.jike_dark_blue))
                else collapsible.collapsibleContent()
            tvContent.setTag(R.id.slice_text_root_view, itemView)
            tvContent.text = content
            tvContent.setOnTouchListener(SliceTouchListener())
            // Returns early until the view has a width; the check posted from onMeasure covers
            // that.
            checkLineCount()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Posted so the check runs after this pass, when measuredWidth is set.
        post {
            this.checkLineCount()
        }
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        View.inflate(context, R.layout.layout_collapse_text, this)
        // In the layout editor only the inflated layout is shown; binding, attributes and clicks
        // are skipped.
        if (isInEditMode) {
            return
        }
        ButterKnife.bind(this)
        useAttrs(attrs, io.belvinor.jellow.R.styleable.CollapseTextView) {
            // Styleable indexes: 4 text size, 3 text color, 1 extra line spacing, 2 lineThreshold,
            // 0 collapsedLines.
            setTextSize(getDimensionPixelSize(4, context.dimensionPixelSize(R.dimen.text_16)))
            tvContent.setTextColor(getColor(3, context.color(R.color.jike_text_dark_gray)))
            val lineSpace = getDimensionPixelSize(1, 0).toFloat()
            if (lineSpace != 0F) {
                tvContent.setLineSpacing(lineSpace, 1f)
            }
            lineThreshold = getInt(2, 15)
            collapsedLines = getInt(0, 7)
        }
        RxView.clicks(tvExpandOrCollapse).doOnNext(io.reactivex.functions.Consumer<Any> {
            // 如果是轻风格的，则仅需通知 itemView 点击
            val itemView = this.itemView
            // Light style with a bound row opens the row instead of toggling; the listener gets
            // true and stored state is unchanged.
            if (itemView != null && lightStyle) {
                this.onCollapseChangeListener?.invoke(true)
                itemView.performClick()
                return@Consumer
            }

            expanded = !expanded
            tvContent.maxLines = if (expanded) collapsedLines else Int.MAX_VALUE
            collapsible?.setState(if (expanded) 1 else 2)
            updateExpandText(expanded)
            // 如果设置了自动滚回 top
            if (expanded && scrollToTop) {
                itemView?.let {
                    // view 顶部超出 RecyclerView 时，滚动回该位置
                    if (it.top < 0) {
                        val list = it.parent as? RecyclerView
                        val position = list?.getChildAdapterPosition(it) ?: -1
                        if (position > -1) {
                            list?.scrollToPosition(position)
                        }
                    }
                }
            }
            this.onCollapseChangeListener?.invoke(expanded)
        }).subscribe()
    }

    private fun checkLineCount() {
        val content = collapsible ?: return
        val collapseContent = content.collapsibleContent() ?: return
        val width = measuredWidth
        if (width <= 0) {
            return
        }

        val linesChecker = lineCountListener ?: return
        // Counts lines of the whole text at this view's measured width; exactly lineThreshold
        // lines already reports true.
        val lines = tvContent.createStaticLayout(collapseContent, width).lineCount
        linesChecker.invoke(lines >= lineThreshold)
    }

    private fun updateVisibility(isVisible: Boolean) {
        tvExpandOrCollapse.setVisible(isVisible)
        // Color is reapplied on every visibility change: light gray in light style, dark blue
        // otherwise.
        tvExpandOrCollapse.setTextColor(context.color(if (lightStyle) R.color.jike_text_light_gray else R.color.jike_dark_blue))
    }

    private fun updateExpandText(expanded: Boolean) {
        // In light style the expand label comes from resources, otherwise it is a fixed string.
        tvExpandOrCollapse.text = if (expanded) {
            if (lightStyle) ResUtil.getString(R.string.expand)
            else "展开"
        } else {
            ResUtil.getString(R.string.collapse)
        }
    }

    /**
     * On the YQ60 device model, when the text needs a toggle, switches the parent RecyclerView to
     * a software layer unless it already is one.
     */
    private val layerTypeListener = { it: Boolean ->
        if (DeviceRom.isYQ60Model && it) {
            (itemView?.parent as? RecyclerView)?.takeIf { it.layerType != LAYER_TYPE_SOFTWARE }?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
    }

    companion object {
    }
}
