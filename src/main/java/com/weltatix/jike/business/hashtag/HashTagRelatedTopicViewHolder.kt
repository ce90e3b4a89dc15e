/*
 * Shows one related topic as a bordered card with image, title and intro, and opens the topic on
 * click. Each click first calls onRecycle, which subclasses can override to report the click.
 */
package com.weltatix.jike.business.hashtag

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.ui.image.TopicImageLoader
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R

open class HashTagRelatedTopicViewHolder(view: View, host: ItemList<*>) : ExposureViewHolder<Topic>(view, host) {
    @BindView(R.id.ivPic)
    lateinit var ivPic: ImageView
    @BindView(R.id.tvTitle)
    lateinit var tvTitle: TextView
    @BindView(R.id.tvContent)
    lateinit var tvContent: TextView

    override fun bindViews() {
        super.bindViews()
        // Gives the item a 0.5 stroke in divider gray with a corner radius of 10.
        ViewDecorator.newStroke(R.color.jike_divider_gray)
                .setCornerRadius(10f)
                .setStrokeWidth(0.5f)
                .bind(itemView)
        com.jakewharton.rxbinding2.view.RxView.clicks(itemView)
                .subscribe {
                    // Called before navigation so that any event a subclass sends carries the
                    // current topic.
                    onRecycle()
                    Navigator.openTopic(itemView.context, data)
                }
    }

    override fun onBind(previous: Topic?, item: Topic, position: Int) {
        val imageLoader = TopicImageLoader(item)
        imageLoader.loadInto(ivPic)
        tvTitle.text = item.content
        tvContent.text = item.intro()
    }

    /**
     * Every position gets the same 10dp margin.
     */
    override fun getCustomMargin(position: Int): Int {
        return context2.dip(10)
    }
}
