/*
 * Supplies the rows of a cyclic bullet strip, showing each NewsHeroPicture.Post as an inflated
 * layout_topic_bullet row with the poster's avatar and the post text. The base data source calls
 * createView to build a row and bindItem to fill it. viewType and offset report fixed values back
 * to that base class.
 */
package com.weltatix.jike.business.main.topicdiscover.headline

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.weltatix.jike.business.main.explore.bullet.CyclicDataSource
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.news.NewsHeroPicture
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.ui.image.ImageOptions
import com.weltatix.jike.widget.view.badge.BadgeImageView
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R

class TopicBulletAdapter : CyclicDataSource<NewsHeroPicture.Post>() {

    override val viewType: Int get() {
        return 4
    }

    override val offset: Int get() {
        // Converts 26 dp to pixels with the application's display density, so the pixel value
        // differs between screens.
        return ServiceHub.application.dip(26f)
    }

    override fun createView(viewGroup: ViewGroup): View {
        return ViewUtils.inflate(R.layout.layout_topic_bullet, viewGroup)
    }

    override fun bindItem(view: View, data: NewsHeroPicture.Post) {
        val ivPic: BadgeImageView = view.findViewById(R.id.iv_pic)
        val tvContent: TextView = view.findViewById(R.id.tv_content)

        // A post without a user loads no avatar, so a reused row keeps whatever image it showed
        // before, while its text is still replaced.
        data.user?.apply {
            AvatarLoader.loadAvatar(
                    this,
                    ivPic,
                    ImageOptions.builder().noBorder().showBadge(false).showDecoration(false).build()
            )
        }
        tvContent.text = data.text
    }

}
