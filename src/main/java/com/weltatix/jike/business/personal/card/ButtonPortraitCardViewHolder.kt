/*
 * A portrait card with a call-to-action button. It reuses the base title, subtitle and icon
 * binding, adds the button label, and opens the card's url on tap. Click handling is wired in
 * bindViews rather than onBind, and it reads data at tap time, so it follows each rebind without
 * resubscribing.
 */
package com.weltatix.jike.business.personal.card

import android.view.View
import android.widget.TextView

import butterknife.BindView

import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.personal.ButtonPortraitCard
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.mapNonNull
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.attachTouchFeedback
import com.weltatix.jike.widget.view.ViewDecorator

import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.setRoundCorner
import io.belvinor.jellow.R
import io.reactivex.Observable


class ButtonPortraitCardViewHolder(itemView: View, host: ItemList<*>) : BaseCardViewHolder<ButtonPortraitCard>(itemView, host) {
    @BindView(R.id.lay_container)
    lateinit var layContainer: View
    @BindView(R.id.tv_card_btn)
    lateinit var btnCard: TextView

    override fun bindViews() {
        super.bindViews()

        btnCard.attachTouchFeedback(ScaleTouchFeedback())

        ViewDecorator
                .newCornerFill(R.color.jike_yellow)
                .setColor(Int.MAX_VALUE)
                .bind(btnCard)

        // Row taps and button taps share one handler, so either one opens the same url and logs
        // one click with the default "profile_card" sid. Taps with no bound card or an empty url
        // are dropped.
        Observable.merge(itemView.clicks(), btnCard.clicks())
                .mapNonNull { data }
                .filter { it.url.isNotEmpty() }
                .subscribe {
                    Navigator.openUrlAsync(context2, it.url)
                    trackClick()
                }

        layContainer.setRoundCorner(context2.dip(6f).toFloat())
    }

    override fun onBind(card: ButtonPortraitCard?, item: ButtonPortraitCard, position: Int) {
        super.onBind(card, item, position)
        // The base onBind has already set title, subtitle and icon, so only the button label is
        // item-specific here.
        btnCard.text = item.buttonText
    }
}
