/*
 * A RecyclerView that takes part in night mode through a NightModeAttacher built from its XML
 * attributes. A theme refresh updates the background, notifies the attacher and then throws away
 * the recycled item views.
 */
package com.weltatix.jike.core.click.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.ColorRes
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.core.night.NightBackgroundView
import com.weltatix.jike.core.night.NightModeAttacher
import org.joor.Reflect

open class NightRecyclerView : RecyclerView, NightBackgroundView {

    private lateinit var attacher: NightModeAttacher

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        if (isInEditMode) {
            return
        }
        this.attacher = NightModeAttacher(this, attrs)
    }

    override fun refreshNightTheme() {
        attacher.applyBackground()
        attacher.notifyNightModeChanged()
        // Done last so that views already held for reuse, built under the old theme, cannot be
        // handed out again after the switch.
        resetRecycledViews(this)
    }

    override fun addNightAction(callback: () -> Unit) {
        attacher.runAndRegister(callback)
    }

    // Drops the views kept by the recycler and the pool so they are created again; reflection errors are ignored.
    private fun resetRecycledViews(rv: RecyclerView) {
        try {
            // mRecycler is private in RecyclerView, so it is read by name through jOOR; if that
            // lookup fails, the exception also skips pool.clear() below, since both sit in one
            // try.
            val recycler = Reflect.on(rv).get<RecyclerView.Recycler>("mRecycler")
            //clear scrap and cache objects
            recycler.clear()
            val pool = rv.recycledViewPool
            pool.clear()
        } catch (e: Exception) {
        }

    }

    override fun setBackgroundColorRes(@ColorRes res: Int) {
        attacher.applyBackgroundColor(res)
    }
}
