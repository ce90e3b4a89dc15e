/*
 * Draws a group avatar in one of two ways. When the conversation has a picture URL, Glide loads it
 * into the view with rounded corners. Otherwise the view gets an AvatarGroupDrawable and starts a
 * circle-cropped load for each of the first four members that have an avatar URL. Each finished
 * load is stored at its member's index, and the whole set is laid out again by layoutAvatars and
 * handed to the drawable. conversationId records the latest conversation so that loads for an
 * earlier one are ignored.
 */
package com.weltatix.jike.business.chat.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.widget.transform.RoundedCornerTransform
import com.weltatix.jike.widget.transform.SimpleCircleTransform
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R

/**
 * The avatar of a group chat: its picture when it has one, otherwise up to four member avatars
 * laid out in a grid on a rounded background.
 */
class GroupChatAvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatImageView(context, attrs, defStyleAttr) {

    private val radius = context.dip(4).toFloat()
    /**
     * Holds the id of the conversation last passed to setConversation; the load callbacks compare
     * against it.
     */
    private var conversationId: String? = null

    fun setConversation(conversation: Conversation) {
        conversationId = conversation.id()
        val picture = conversation.picture?.preferThumbnailUrl()
        if (!picture.isNullOrEmpty()) {
            RgGlideRequests.with(this)
                    .load(picture)
                    .transform(RoundedCornerTransform(context, radius))
                    .into(this)
            return
        }
        // Clearing drops any pending picture load on this view so it cannot replace the member
        // grid.
        RgGlideRequests.clear(this)
        val drawable = AvatarGroupDrawable(context.color(R.color.jike_background_gray), radius)
        setImageDrawable(drawable)
        // At most four members are used; with none, only the empty background remains.
        val members = conversation.members.take(4)
        if (members.isEmpty()) return
        // Indexed by member position, so a member without an avatar URL leaves its slot null and
        // its grid cell empty.
        val loaded = arrayOfNulls<Drawable>(members.size)
        members.forEachIndexed { index, user ->
            val url = user.avatarImage?.preferThumbnailUrl() ?: return@forEachIndexed
            RgGlideRequests.with(this).load(url).transform(SimpleCircleTransform(context))
                    .into(object : CustomTarget<Drawable>() {
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            // A late result for an earlier conversation is dropped.
                            if (conversationId != conversation.id()) return
                            loaded[index] = resource
                            // Each finished load lays out all avatars loaded so far, so the grid
                            // fills in as results arrive in any order.
                            drawable.addAvatars(layoutAvatars(loaded))
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })
        }
    }

    /**
     * Places the avatars in a 2x2 grid (one avatar centered) inside this view's bounds.
     */
    private fun layoutAvatars(avatars: Array<Drawable?>): List<Drawable> {
        // Falls back to 40dp while the view is unmeasured and its width or height is still 0.
        val size = minOf(width, height).takeIf { it > 0 } ?: context.dip(40)
        val count = avatars.size
        val cell = if (count == 1) size / 2 else size / 2
        // Example: size 80 gives cell 40 and gap 5. Index 1 sits at left 40, top 0, with bounds
        // 45,5 to 75,35, and index 3 sits at left 40, top 40.
        val gap = size / 16
        return avatars.mapIndexedNotNull { index, d ->
            d ?: return@mapIndexedNotNull null
            // A single avatar is centered: size 80 and cell 40 give left and top 20 and bounds 25
            // to 55. With three avatars, index 2 takes the bottom-left cell and the bottom-right
            // cell stays empty.
            val left = if (count == 1) (size - cell) / 2 else (index % 2) * cell
            val top = if (count == 1) (size - cell) / 2 else (index / 2) * cell
            d.setBounds(left + gap, top + gap, left + cell - gap, top + cell - gap)
            d
        }
    }
}
