/*
 * Builds one menu page, a vertical column with a back row above a list, and adds it to the given
 * container as soon as the page is created. show fills the list, sets whether the back row is
 * shown, measures the page and keeps its height. layoutAt places the page using that kept height,
 * so show must run before layoutAt. hide sets the page to GONE but leaves it in the container, so
 * the same page can be shown again.
 */
package com.weltatix.jike.view.widget.multistep

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.click.view.NightRecyclerView
import com.weltatix.jike.core.util.ViewUtils
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.jellow.R

class MenuPage(private val container: ViewGroup, private val backBlock: () -> Unit) {

    private val context = container.context
    private val adapter: MultiStepMenuAdapter = MultiStepMenuAdapter()
    /**
     * Declared after context and adapter because createLayout reads both, and it also assigns
     * backView.
     */
    private val layout: ViewGroup = createLayout()
    var height: Int = 0
        private set
    private lateinit var backView: View

    private fun createLayout(): ViewGroup {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL

        backView = ViewUtils.inflate(context, R.layout.view_multi_dialog_back)
        RxView.clicks(backView)
                .subscribe { backBlock() }
        layout.addView(backView)

        val recycler = NightRecyclerView(context)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = adapter
        layout.addView(recycler)
        container.addView(layout)
        return layout
    }

    fun show(data: MultiMenuData, widthSpec: Int, heightSpec: Int) {
        layout.visibility = View.VISIBLE

        adapter.setData(data)
        backView.setVisibleOrGone { data.hasBack }

        layout.measure(widthSpec, heightSpec)
        // Kept so that layoutAt and the parent's height animation use the height from the latest
        // show.
        height = layout.measuredHeight
    }

    fun layoutAt(x: Int, y: Int) {
        layout.layout(x, y, x + layout.measuredWidth, y + height)
    }

    fun hide() {
        layout.visibility = View.GONE
    }
}
