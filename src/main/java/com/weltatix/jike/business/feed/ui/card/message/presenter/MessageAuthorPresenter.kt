/*
 * Fills the author row of a message card (avatar, name, place and distance) and routes its clicks.
 * The constructor binds the views from the holder's item view and subscribes to the click streams
 * once. bind(message) only stores the message and updates the views, so every click handler acts
 * on whichever message was bound last and does nothing before the first bind. Clicks on a
 * plain-text name and on the place text are passed to the avatar and place icon through
 * performClick, so each action is opened and tracked in one handler.
 */
package com.weltatix.jike.business.feed.ui.card.message.presenter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.user.SingleUserSliceTextBuilder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.Trackable
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.data.server.meta.type.message.OriginalPost
import com.weltatix.jike.data.server.meta.type.message.UserMessage
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.widget.view.slicetext.SliceTextView
import io.belvinor.android.sdk.core.view.setAllVisibleOrGone
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

class MessageAuthorPresenter<T : Message> constructor(vh: ExposureViewHolder<T>) {

    /**
     * The last message given to bind, which the click handlers set up in init read when they fire.
     */
    private var message: Message? = null

    @BindView(R.id.ivAvatar)
    lateinit var ivAvatar: ImageView
    @BindView(R.id.ivPoi)
    lateinit var ivPoi: ImageView
    @BindView(R.id.layAuthor)
    lateinit var layAuthor: View
    @BindView(R.id.stvScreenName)
    lateinit var stvScreenName: TextView
    @BindView(R.id.tvDistance)
    lateinit var tvDistance: TextView
    @BindView(R.id.tvPoi)
    lateinit var tvPoi: TextView

    init {
        // This must run before the subscriptions below, because they use the lateinit views that
        // this call assigns.
        ButterKnife.bind(this, vh.itemView)

        RxView.clicks(ivAvatar)
                .subscribe {
                    // A null message or one that is not a UserMessage ends the handler, so the
                    // avatar click does nothing.
                    val userMessage = message as? UserMessage ?: return@subscribe
                    Navigator.openProfile(ivAvatar.context, userMessage.user)
                    ServiceHub.getStatService().trackClickWithMap(userMessage as Trackable, "view_user", mapOf(userMessage.user.readStatusTrack))
                }

        // a SliceTextView forwards clicks through its own slices
        if (stvScreenName !is SliceTextView) {
            RxView.clicks(stvScreenName)
                    .subscribe { ivAvatar.performClick() }
        }

        RxView.clicks(ivPoi)
                .subscribe {
                    // A message that is not an OriginalPost, or has no place, ends the handler
                    // here. A place without an id still records the click but opens nothing.
                    val poi = (message as? OriginalPost)?.poi ?: return@subscribe
                    poi.poiId?.run { Navigator.openPoiAroundPosts(ivPoi.context, this) }
                    ServiceHub.getStatService().trackClick(message as Trackable, "view_location")
                }

        RxView.clicks(tvPoi)
                .subscribe { ivPoi.performClick() }
    }


    fun bind(message: Message) {
        this.message = message

        // The whole author block depends on the message being a UserMessage. When takeIfVisible
        // gives null, none of the steps inside run, so this bind leaves the place and distance
        // views untouched.
        layAuthor.takeIfVisible { message is UserMessage }?.apply {
            // Avatar and name follow the same condition. The cast below runs only when takeIf
            // passed a true result.
            listOf(ivAvatar, stvScreenName).setAllVisibleOrGone { message is UserMessage }
                    ?.takeIf { it }
                    ?.run {
                        val user = (message as UserMessage).user
                        bindUser(user)
                    }

            // Place views are shown only for an OriginalPost that has a place, and only then is
            // the place name copied into tvPoi.
            listOf(ivPoi, tvPoi).setAllVisibleOrGone { message is OriginalPost && message.hasPoi() }
                    ?.takeIf { it }
                    ?.run { tvPoi.text = (message as OriginalPost).poi.name }

            // The distance text is set only when the post reports a distance.
            tvDistance.takeIfVisible { message is OriginalPost && message.hasDistance() }
                    ?.run { text = (message as OriginalPost).getDistance() }
        }
    }

    private fun bindUser(user: User) {
        AvatarLoader.loadAvatar(user, ivAvatar)
        // A SliceTextView gets its slices built lazily, with clicks sent to the avatar and the
        // view's current text colour passed in. Any other TextView just gets the screen name.
        val stv = stvScreenName as? SliceTextView
        if (stv != null) {
            stv.setSlicesLazily {
                val builder = SingleUserSliceTextBuilder(user)
                builder.setClickListener { ivAvatar.performClick() }
                builder.setColorRes(stvScreenName.currentTextColor)
                stv.setSlices(builder.toSliceTexts(stv))
            }
        } else {
            stvScreenName.text = user.screenName()
        }
    }


}
