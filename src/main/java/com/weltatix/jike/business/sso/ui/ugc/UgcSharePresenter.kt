/*
 * Base for the share presenters. Construction binds the subclass's annotated view fields from the
 * activity. The helpers format message times and widen the content area for long text.
 */
package com.weltatix.jike.business.sso.ui.ugc

import android.view.View
import android.view.ViewGroup
import butterknife.ButterKnife
import com.weltatix.jike.core.util.DateFormatUtils
import com.weltatix.jike.data.server.meta.type.message.UgcMessage
import com.weltatix.jike.ui.activity.RgGenericActivity
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R
import java.util.Calendar

abstract class UgcSharePresenter(val activity: RgGenericActivity<*>) {

    init {
        // Views are found in the activity's current layout, so its content view must be set before
        // a presenter is created.
        ButterKnife.bind(this, activity)
    }


    /**
     * Fills the presenter's views from the message.
     */
    open fun bind(ugcMessage: UgcMessage) {}

    // Leaves out the year when the time lies in the current year
    fun formatDate(time: Long): String {
        if (time <= 0L) {
            return ""
        }
        val today = DateFormatUtils.newCalendar()
        val date = DateFormatUtils.newCalendar().apply { timeInMillis = time }
        fun isSameCalendarField(field: Int) = date.get(field) == today.get(field)
        // A time of zero or less returns an empty string. Otherwise only the year is compared with
        // now: this year prints as MM/dd, and any other year as yyyy/MM/dd.
        return DateFormatUtils.formatPattern(time,
                if (!isSameCalendarField(Calendar.YEAR)) "yyyy/MM/dd" else "MM/dd")
    }

    fun adjustContentLayout() {
        // Views are looked up by id. Horizontal padding becomes 10dp with the vertical padding
        // kept, and the avatar gets a 37dp start margin.
        activity.findViewById<View>(R.id.lay_content_container).apply {
            val spaceSize = context.dip(10f)
            setPadding(spaceSize, paddingTop, spaceSize, paddingBottom)
        }
        activity.findViewById<View>(R.id.iv_avatar).apply {
            val marginSize = activity.dip(37f)
            (this.layoutParams as ViewGroup.MarginLayoutParams).marginStart = marginSize
        }
    }
}
