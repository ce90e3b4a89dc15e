/*
 * Fills the calendar card's views from a CalendarCard and can recolor its top and bottom sections.
 * ButterKnife binds the views in init, so bind and applyColors work right after construction. Most
 * text comes from the item, but the avatar always comes from UserManager's current user.
 */
package com.weltatix.jike.business.main.explore.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.weltatix.jike.core.util.DateFormatUtils
import com.weltatix.jike.data.server.meta.explore.CalendarCard
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.ui.image.AvatarOption
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R
import java.util.Calendar
import java.util.Locale

class CalendarCardPresenter(itemView: View) {

    private val context = itemView.context

    @BindView(R.id.lay_calendar_top)
    lateinit var layCalendarTop: View
    @BindView(R.id.lay_calendar_bottom)
    lateinit var layCalendarBottom: View
    @BindView(R.id.tv_date)
    lateinit var tvDate: TextView
    @BindView(R.id.tv_day)
    lateinit var tvDay: TextView

    @BindView(R.id.tv_fortune)
    lateinit var tvFortune: TextView
    @BindView(R.id.tv_word)
    lateinit var tvWord: TextView
    @BindView(R.id.tv_via)
    lateinit var tvVia: TextView

    @BindView(R.id.tv_greeting)
    lateinit var tvGreeting: TextView
    @BindView(R.id.iv_avatar)
    lateinit var ivAvatar: ImageView

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so context is
     * already set here. The annotated views are usable only after this call.
     */
    init {
        ButterKnife.bind(this, itemView)
    }

    fun bind(item: CalendarCard) {
        // If parsing with yyyy-MM-dd returns null, tvDate and tvDay keep whatever text they
        // already had.
        var calendar = DateFormatUtils.parseCalendar(item.date, "yyyy-MM-dd")
        calendar?.let {
            // tvDate mixes locales: the year number, an English short month name and a
            // Chinese-locale short weekday, joined by spaces. tvDay shows a two-digit day, so day
            // 5 appears as 05.
            var year = it[Calendar.YEAR].toString()
            var month = it.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ENGLISH)
            var dayOfWeek = it.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.CHINA)
            var day = DateFormatUtils.formatPattern(it.timeInMillis, "dd")
            tvDate.text = "$year $month $dayOfWeek"
            tvDay.text = day
        }
        tvFortune.text = item.fortune
        tvWord.text = item.featuredContent.text
        // The via line is filled only when the featured content has a non-empty author.
        tvVia.takeIfVisible { !item.featuredContent.author.isNullOrEmpty() }?.let {
            tvVia.text = "via ${item.featuredContent.author}"
        }
        // The greeting is two lines joined by a newline. The first line always comes from the
        // item; the second is the item's secondLine for a logged-in user, or a fixed string
        // otherwise.
        tvGreeting.text = TextUtils.join("\n", arrayOf(item.greetings.firstLine, if (UserManager.getInstance().isLoginUser()) item.greetings.secondLine else
            "\u767b\u5f55Jellow\u793e\u533a\u540e\u53ef\u66f4\u6362\u5934\u50cf\u54e6\uff5e").asList())
        val user = UserManager.getInstance().user
        AvatarLoader.loadAvatar(user, ivAvatar, AvatarOption.newBuilder().noBorder().build())
    }

    fun applyColors() {
        layCalendarTop.apply {
            ViewDecorator.newCornerFill(R.color.yellow)
                    .setRadius(15f)
                    .setCornerFlags(3)
                    .applyTo(this)
        }

        layCalendarBottom.apply {
            ViewDecorator.newCornerFill(R.color.white)
                    .setRadius(15f)
                    .setCornerFlags(12)
                    .applyTo(this)
        }
        // One dark gray goes to five text views; tvVia is not recolored.
        val primary = context.color(R.color.text_dark_gray)
        tvDate.setTextColor(primary)
        tvDay.setTextColor(primary)
        tvFortune.setTextColor(primary)
        tvWord.setTextColor(primary)
        tvGreeting.setTextColor(primary)
        layCalendarBottom.setBackgroundColor(context.color(R.color.white))
    }
}
