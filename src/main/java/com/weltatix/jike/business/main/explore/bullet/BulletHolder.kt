/*
 * Supplies the bullet cards that cycle through user messages. It inflates one bullet layout and
 * fills it with the author's avatar and the content on a single line. A click opens the answer
 * detail or the message comments, then tells the optional listener. The cycling order and the
 * empty-list guard come from CyclicDataSource, and the subclasses only fix the message type.
 */
package com.weltatix.jike.business.main.explore.bullet

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.type.message.Answer
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.data.server.meta.type.message.UgcMessage
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.ui.image.AvatarOption
import com.weltatix.jike.widget.view.badge.BadgeImageView
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R

abstract class BulletHolder<T : UgcMessage> : CyclicDataSource<T>() {

    /**
     * Called with the clicked item after navigation has started; null means no extra handling.
     */
    var listener: ((T) -> Unit)? = null

    override fun createView(viewGroup: ViewGroup): View {
        return ViewUtils.inflate(R.layout.layout_topic_bullet, viewGroup)
    }

    /**
     * Runs each time CyclicDataSource hands over the next item for this view, so the same view is
     * refilled with different data.
     */
    override fun bindItem(view: View, data: T) {
        val ivPic = view.findViewById<BadgeImageView>(R.id.iv_pic)
        val tvContent = view.findViewById<TextView>(R.id.tv_content)

        val user = data.user
        AvatarLoader.loadAvatar(user, ivPic, AvatarOption.newBuilder().small().showTrailing(true).build())

        val content = data.content
        // Line breaks become spaces, so "a\nb" shows as "a b".
        tvContent.text = content.replace("\n", " ")

        // Each bind subscribes to clicks on the view, capturing this bind's data.
        RxView.clicks(view).subscribe {
            val context = view.context
            // Answers open their detail by id; every other item is treated as a Message and opens
            // its comments.
            if (data is Answer) {
                Navigator.openAnswerDetail(context, data.id())
            }else{
                Navigator.openMessageComments(context, data as Message)
            }
            listener?.invoke(data)
        }
    }

    /**
     * 26dp, converted to pixels with the application context.
     */
    override val offset: Int
        get() = ServiceHub.application.dip(26f)
}
