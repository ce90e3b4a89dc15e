/*
 * View holder for a contact who can be invited. It shows the contact's name, and a tap on the
 * button opens an SMS to that contact and records a click statistic.
 */
package com.weltatix.jike.business.finduser.ui

import android.view.View
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.finduser.InviteContact
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.mapNonNull
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.attachTouchFeedback
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.jellow.R

class InviteContactViewHolder(itemView: View, host: ItemList<*>) : ExposureViewHolder<InviteContact>(itemView, host) {
    @BindView(R.id.invite_btn)
    lateinit var inviteBtn: TextView
    @BindView(R.id.tv_contact_name)
    lateinit var inviteName: TextView

    /**
     * Calls super first, because inviteBtn is lateinit and must be bound before touch feedback,
     * the background and the click stream are attached to it.
     */
    override fun bindViews() {
        super.bindViews()
        inviteBtn.attachTouchFeedback(ScaleTouchFeedback())
        ViewDecorator.newCornerFill(R.color.jike_yellow)
                .setRadiusFull()
                .applyTo(inviteBtn)

        inviteBtn.clicks()
                .mapNonNull { data }
                .subscribe({
                    Navigator.sendSms(itemView.context, it.phoneNumberRaw, ResUtil.getString(R.string.invite_sms_text))
                    // The event is tagged with the view name of itemView and a type of sms.
                    ServiceHub.statService.trackClickArgs(PageTrack.of("invite_friends", ServiceHub.statService.getViewName(itemView)).addParam("type" to "sms"))
                })
    }

    override fun onBind(data: InviteContact?, item: InviteContact, position: Int) {
        inviteName.text = item.contactName
    }
}
