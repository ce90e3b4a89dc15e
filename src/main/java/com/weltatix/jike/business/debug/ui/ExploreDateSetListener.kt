/*
 * Saves the date picked in DebugActivity under "debug_explore_date", then posts a UserUpdateEvent
 * that wraps the current user in a new UserResponse, so subscribers to that event are notified.
 */
package com.weltatix.jike.business.debug.ui

import android.app.DatePickerDialog
import android.widget.DatePicker
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.data.server.response.user.UserResponse
import com.weltatix.jike.event.UserUpdateEvent
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.global.bus.EventBusHelper
import java.util.Locale

object ExploreDateSetListener : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // DatePicker months start at zero, hence month + 1; month and day are zero-padded to match
        // the yyyy-MM-dd pattern DebugActivity parses, e.g. month 0, day 5 gives "-01-05".
        val date = String.format("%s-%s-%s", year
                , String.format(Locale.ENGLISH, "%02d", month + 1)
                , String.format(Locale.ENGLISH, "%02d", dayOfMonth))
        ServiceHub.storeService.put("debug_explore_date", date)
        EventBusHelper.post(UserUpdateEvent(false
                , UserResponse().apply { user = UserManager.getInstance().user }))
    }
}
