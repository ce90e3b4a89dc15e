/*
 * Sizes the topic-discover header and its cards from the screen width at runtime by editing each
 * view's existing layout params. The card height repeats the header height formula and subtracts a
 * further 99 dip.
 */
package com.weltatix.jike.business.main.topicdiscover

import android.view.View
import io.belvinor.jellow.R
import com.weltatix.jike.business.main.ui.widget.OverScrollView
import com.weltatix.jike.core.util.DisplayUtil
import io.belvinor.android.sdk.attr.dip

object TopicDiscoverLayout {

    fun adjustHeaderHeight(view: View) {
        val overScrollView = view.findViewById<OverScrollView>(R.id.overScrollView)
        val targetHeight = DisplayUtil.screenWidth / 2
        overScrollView.layoutParams.height = targetHeight

        view.layoutParams.apply {
            height = ((DisplayUtil.screenWidth - view.context.dip(40)) * 1.2).toInt()
            // Reassigning the params makes the view request a new layout, so the new height takes
            // effect.
            view.layoutParams = this
        }
    }

    fun adjustCardSize(view: View) {
        view.layoutParams.apply {
            // The card width is three fifths of the screen width after 65 dip is removed.
            width = ((DisplayUtil.screenWidth - view.context.dip(65)) * 3.0 / 5).toInt()
            height = (((DisplayUtil.screenWidth - view.context.dip(40)) * 1.2) - view.context.dip(99)).toInt()
            view.layoutParams = this
        }
    }
}
