/*
 * Shows a calendar card through CalendarCardPresenter and adds its clicks: a tap opens the
 * featured content's url, and the share icon shares the card. For logged-out users, the bottom
 * section opens login. That login click is a subscription made on each bind and kept in
 * clickDisposable, unlike the listeners that bindViews sets once.
 */
package com.weltatix.jike.business.main.explore.viewholder

import io.belvinor.jellow.R

import android.view.View
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.sso.auth.SsoExtras
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.explore.CalendarCard
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.global.bus.EventBusHelper
import io.reactivex.disposables.Disposable

class CalendarCardViewHolder(view: View, host: ItemList<*>) : BaseExploreCardViewHolder<CalendarCard>(view, host) {
    @BindView(R.id.iv_share)
    lateinit var ivShare: View
    @BindView(R.id.lay_calendar_bottom)
    lateinit var layCalendarBottom: View

    /**
     * The presenter binds its own fields on the same itemView, so both this holder and the
     * presenter hold layCalendarBottom.
     */
    private val presenter = CalendarCardPresenter(itemView)
    private var clickDisposable: Disposable? = null

    override fun bindViews() {
        super.bindViews()
        RxView.clicks(itemView)
                .subscribe {
                    Navigator.openUrl(itemView.context, data.featuredContent.url)
                    onRecycle()
                }
        RxView.clicks(ivShare)
                .subscribe {
                    Navigator.shareCalendarCard(context2, data)
                }
        RxView.longClicks(ivShare)
                .subscribe {
                    // The long press reuses the click path, so it shares the card first and then
                    // posts an SsoExtras event.
                    ivShare.performClick()
                    EventBusHelper.post(SsoExtras())
                }
    }

    override fun onBind(card: CalendarCard, item: CalendarCard, position: Int) {
        presenter.bind(item)
        // Logged-out users get the bottom half of the card as a shortcut to login
        if (UserManager.getInstance().isLoginUser()) {
            // Disposing here, when a logged-in user rebinds, stops a recycled holder from still
            // opening login.
            clickDisposable?.run {
                dispose()
                clickDisposable = null
            }
        } else {
            clickDisposable = RxView.clicks(layCalendarBottom)
                    .subscribe {
                        Navigator.openLogin(layCalendarBottom.context)
                    }
        }
    }

}
