/*
 * Rx consumer that ignores the emitted value and starts the calendar card share screen. The card
 * given at construction goes under the "data" extra.
 */
package com.weltatix.jike.global

import android.content.Context
import android.content.Intent
import com.weltatix.jike.business.sso.ui.ShareCalendarCardActivity
import com.weltatix.jike.data.server.meta.explore.CalendarCard
import io.reactivex.functions.Consumer

class CalendarCardShareConsumer(private val context: Context, private val card: CalendarCard) : Consumer<Any> {

    override fun accept(t: Any) {
        Intent(context, ShareCalendarCardActivity::class.java).apply {
            putExtra("data", card)
            Navigator.startIntent(context, this)
        }
    }
}
