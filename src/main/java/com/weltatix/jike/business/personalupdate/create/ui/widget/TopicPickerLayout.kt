/*
 * Shows the topic chosen for a new post: a rounded thumbnail with the topic name, or a default
 * circle with a fixed prompt when there is none. setTopic is the one place that switches between
 * these two looks. The stream from observeTopic routes each emitted topic through setTopic.
 */
package com.weltatix.jike.business.personalupdate.create.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.weltatix.jike.core.util.DrawableUtils
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.view.widget.CircleDrawable
import com.weltatix.jike.view.widget.GradualRelativeLayout
import com.weltatix.jike.widget.transform.RoundedCornerTransform
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.core.view.setDrawableRight
import io.belvinor.android.sdk.core.view.updateAllPadding
import io.belvinor.jellow.R
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class TopicPickerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : GradualRelativeLayout(context, attrs, defStyleAttr) {

    /**
     * True only after setTopic gets a real topic; both null and Topic.NONE leave it false.
     */
    private var hasTopic = false

    @BindView(R.id.tvTitle)
    lateinit var tvTitle: TextView

    @BindView(R.id.ivPic)
    lateinit var ivPic: ImageView

    private var topicSubject: Subject<Topic>? = null

    init {
        View.inflate(context, R.layout.layout_topic_picker, this)

        // The layout editor preview skips binding and styling. Elsewhere the lateinit views must
        // be bound here before setTopic touches them.
        if (!isInEditMode) {
            ButterKnife.bind(this)

            tvTitle.setDrawableRight(
                    DrawableUtils.getTintedDrawable(context, R.drawable.ic_common_arrow_right, context.color(R.color.jike_text_dark_gray)),
                    padding = context.dip(4)
            )

            ViewDecorator.newCornerFill(R.color.jike_item_dark_gray)
                    .setRadius(6f)
                    .applyTo(this)
        }
    }

    @SuppressLint("SetTextI18n")
    fun setTopic(topic: Topic?) {
        // Topic.NONE counts as no topic, so setTopic(Topic.NONE) and setTopic(null) give the same
        // empty look.
        val confirmedTopic = topic?.takeIf { it != Topic.NONE }
        hasTopic = confirmedTopic != null

        if (confirmedTopic != null) {
            // Padding is zero for a thumbnail and dip(2) for the default circle. Each branch
            // resets it so the view can be reused after the other branch has run.
            ivPic.updateAllPadding(0)
            RgGlideRequests.with(this)
                    .asBitmap()
                    .load(confirmedTopic.preferThumbnailUrl())
                    .placeholder(R.color.image_placeholder)
                    .transform(RoundedCornerTransform(context))
                    .intoImageView(ivPic)

            tvTitle.text = confirmedTopic.content
        }

        //没有 topic 时
        confirmedTopic ?: this.also {
            ivPic.updateAllPadding(context.dip(2))

            // Clearing the request tied to ivPic first keeps an earlier thumbnail load from
            // landing over the default circle.
            RgGlideRequests.clear(ivPic)
            ivPic.setImageDrawable(CircleDrawable.createDefault())

            tvTitle.text = "添加圈子"
        }
    }

    fun observeTopic(): Observable<Topic> {
        // Each call creates a new subject and replaces the stored one. setTopic runs for each
        // value only while the returned stream is subscribed.
        return PublishSubject.create<Topic>()
                .also { topicSubject = it }
                .doOnNext {
                    setTopic(it)
                }
    }
}
