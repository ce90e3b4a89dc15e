/*
 * Renders one recommended topic in the topic picker and returns it to the calling page when
 * chosen. bindViews styles the views and wires clicks once. A tap anywhere on the row becomes a
 * click on the choose button, so both reach selectTopic with the currently bound topic. onBind
 * fills in the name, the optional label and description, and loads the image. It also logs a view
 * event the first time a given Topic object is shown.
 */
package com.weltatix.jike.business.search.ui.startpage.posttopic

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.helper.mapNonNull
import com.weltatix.jike.ui.image.TopicImageLoader
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.TouchFeedback
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

class SearchPostTopicViewHolder(view: View, host: ItemList<*>) : ExposureViewHolder<Topic>(view, host) {

    @BindView(R.id.tv_content)
    lateinit var tvContent: TextView
    @BindView(R.id.tv_label)
    lateinit var tvLabel: TextView
    @BindView(R.id.iv_topic)
    lateinit var ivTopic: ImageView
    @BindView(R.id.tv_choose)
    lateinit var tvChoose: TextView
    @BindView(R.id.tv_description)
    lateinit var tvDescription: TextView

    override fun bindViews(): Unit {
        super.bindViews()
        ViewDecorator
                .newCornerFill(R.color.jike_background_gray)
                .bind(tvLabel)

        ViewDecorator
                .newCornerFill(R.color.jike_blue)
                .setRadiusFull()
                .bind(tvChoose)

        ViewDecorator.newCornerFill(R.color.jike_background_gray).bind(tvDescription)
        // Forwarding to performClick keeps a single selection path. mapNonNull with data ties each
        // click to whatever topic is bound at tap time.
        itemView.clicks()
                .mapNonNull { data }
                .subscribe { tvChoose.performClick() }
        TouchFeedback.attachTouchFeedback(tvChoose, ScaleTouchFeedback())
        tvChoose.clicks()
                .mapNonNull { data }
                .subscribe { selectTopic(it) }
    }

    override fun onBind(oldItem: Topic?, newItem: Topic, position: Int) {
        tvContent.text = newItem.content
        // The safe call sets text only when takeIfVisible returns the view, which the condition
        // ties to a non-empty label or intro.
        tvLabel.takeIfVisible { !newItem.label.isNullOrEmpty() }?.text = newItem.label
        tvDescription.takeIfVisible { newItem.intro().isNotEmpty() }?.text = newItem.intro()

        TopicImageLoader(data).loadInto(ivTopic)
        // The tracked flag lives on the Topic itself, so rebinding the same object after scrolling
        // logs no second view event.
        if (!newItem.tracked) {
            newItem.tracked = true
            ServiceHub.getStatService().trackViewWithMap(data, "view_topic_selection",
                    mapOf(
                            "title" to newItem.content,
                            "source" to newItem.source
                    ))
        }
    }

    /**
     * Called with the bound data, so topic and data are the same item here. The result carries the
     * topic under the topic key, and the activity finishes before the click is logged.
     */
    private fun selectTopic(topic: Topic) {
        val intent = Intent()
        intent.putExtra("topic", topic)
        val activity = ContextUtils.getActivity(itemView.context)
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()

        ServiceHub.getStatService().trackClickWithMap(topic, "topic_selection",
                mapOf(
                        "title" to data.content,
                        "source" to data.source
                ))
    }
}
