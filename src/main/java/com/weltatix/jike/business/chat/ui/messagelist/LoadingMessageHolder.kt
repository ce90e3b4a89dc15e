/*
 * A view holder for the loading row at either end of the message list, showing a DotsDrawable
 * tinted light gray and wrapped in LoadingDrawableWrapper.
 */
package com.weltatix.jike.business.chat.ui.messagelist

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.view.widget.loading.DotsDrawable
import com.weltatix.jike.view.widget.loading.LoadingDrawableWrapper
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

class LoadingMessageHolder(parent: ViewGroup) : RecyclerView.ViewHolder(ViewUtils.inflate(R.layout.chat_list_item_loading, parent)) {
    init {
        // The view id comes from com.weltatix.jike.R, while the layout and color come from
        // io.belvinor.jellow.R.
        val ivLoading = itemView.findViewById<ImageView>(R.id.ivLoading)
        // The drawable is built for each holder from the image view's context, so every inflated
        // row gets its own instance.
        val v = DotsDrawable(ivLoading.context).apply {
            setColor(ivLoading.context.color(R.color.jike_text_light_gray))
        }
        ivLoading.setImageDrawable(LoadingDrawableWrapper(v))
    }
}
