/*
 * Renders the fixed "no topic" row of the topic picker and returns that choice to the calling
 * page. Everything is set up once in bindViews: a static icon and label, a rounded choose button
 * with scale feedback, and a click handler. On click, the handler puts Topic.NONE into the result
 * under the topic key, finishes the activity and logs the click. onBind is empty because the row's
 * content never depends on the bound item.
 */
package com.weltatix.jike.business.search.ui.startpage.posttopic

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.view.widget.OnSelectListener
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.TouchFeedback
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.jellow.R

class SearchPostTopicNotChooseViewHolder(view: View, host: ItemList<*>) : ExposureViewHolder<Topic>(view, host) {

    @BindView(R.id.tv_content)
    lateinit var tvContent: TextView
    @BindView(R.id.iv_topic)
    lateinit var ivTopic: ImageView
    @BindView(R.id.tv_choose)
    lateinit var tvChoose: TextView

    override fun bindViews() {
        super.bindViews()

        ViewDecorator
                .newCornerFill(R.color.jike_blue)
                .setRadiusFull()
                .bind(tvChoose)

        RgGlideRequests.with(ivTopic)
                .load(R.drawable.placeholder_do_not_submit_to_topic)
                .intoImageView(ivTopic)
        tvContent.text = "不发布到任何圈子"
        TouchFeedback.attachTouchFeedback(tvChoose, ScaleTouchFeedback())
        // The result, finish and tracking happen only when the host activity is an
        // RgGenericActivity; any other host ignores the click. The tracked title is empty because
        // no topic was picked.
        RxView.clicks(tvChoose)
                .subscribe {
                    // Returns the "no topic" choice to the calling page
                    val intent = Intent()
                    intent.putExtra("topic", Topic.NONE)
                    val activity = ContextUtils.getActivity(itemView.context)
                    if (activity is RgGenericActivity<*>) {
                        activity.setResult(Activity.RESULT_OK, intent)
                        activity.finish()
                        ServiceHub.getStatService()
                                .trackClickArgs(PageTrack.of("topic_selection", activity.getCurrentPageName())
                                        .addParams(mapOf(
                                                "type" to "topic",
                                                "title" to ""
                                        )))
                    }
                }
        (itemView as OnSelectListener).onReset()
    }

    /**
     * Left empty because nothing in this row uses the bound topic.
     */
    override fun onBind(oldItem: Topic?, newItem: Topic, position: Int) {}
}
