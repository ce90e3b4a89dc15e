/*
 * Shows a message that another message refers to, as a rounded card with either a media block or a
 * small avatar picture beside its text. The init block inflates the layout, binds the views and
 * applies the compact sizing. It also wires the click, which opens a screen chosen by the
 * message's type, and applies night colors. bind() sends the message through ReferFiller into a
 * ReferData, switches between the normal and deleted panes, and returns a Completable that
 * finishes once the media or avatar it started reports completion. bind() uses the bound views, so
 * it must run after construction and not in edit mode.
 */
package com.weltatix.jike.view.widget.refer

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.night.NightThemable
import com.weltatix.jike.data.server.meta.type.message.Answer
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.data.server.meta.type.message.Question
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.ui.image.ImageOptions
import com.weltatix.jike.view.widget.GradualLinearLayout
import com.weltatix.jike.view.widget.SingleMultiMediaLayout
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dimensionPixelSize
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.useAttrs
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R
import io.reactivex.Completable
import io.reactivex.subjects.CompletableSubject

class MessageReferLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseReferLayout(context, attrs, defStyleAttr) {
    @BindView(R.id.divider)
    lateinit var divider: View
    @BindView(R.id.lay_gradual)
    lateinit var layGradual: GradualLinearLayout
    @BindView(R.id.lay_pic)
    lateinit var layPic: View
    @BindView(R.id.iv_pic)
    lateinit var ivPic: ImageView
    @BindView(R.id.tv_content)
    lateinit var tvContent: TextView
    @BindView(R.id.lay_topic_content)
    lateinit var layTopicContent: View
    @BindView(R.id.tv_topic_content)
    lateinit var tvTopicContent: TextView
    @BindView(R.id.lay_media)
    lateinit var layMedia: SingleMultiMediaLayout
    @BindView(R.id.lay_deleted)
    lateinit var layDeleted: View
    @BindView(R.id.tv_deleted)
    lateinit var tvDeleted: TextView

    /**
     * Read once in initView from styleable index 0 and private, so it is fixed for the view's
     * lifetime.
     */
    private var compact = false
    private var referMessage: Message? = null
    /**
     * Runs after navigation, and only when a click finds a message and the view is enabled.
     */
    private var clickAction: (() -> Unit)? = null

    init {

        initView(attrs)
    }

    private fun initView(attrs: AttributeSet?) {
        inflate(context, R.layout.layout_message_refer, this)
        // Default card background; applyNightStyle replaces it for a NightThemable context.
        ViewDecorator.newCornerFill(R.color.jike_card_gray).setRadius(6f).bind(this)
        useAttrs(attrs, io.belvinor.jellow.R.styleable.MessageReferLayout) {
            compact = getBoolean(0, false)
        }
        // In the editor the lateinit views are never bound, so every step below that touches them
        // is skipped.
        if (isInEditMode) return
        ButterKnife.bind(this)
        if (compact) {
            layTopicContent.setVisibleOrGone { false }
            // Mutates the existing params in place to a 40dp square picture.
            layPic.layoutParams.apply {
                width = context.dip(40f)
                height = context.dip(40f)
            }
            tvContent.apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                setLineSpacing(this@MessageReferLayout.context.dimensionPixelSize(R.dimen.line_spacing_text_12).toFloat(), 1f)
            }
            layGradual.setPadding(context.dip(7f), layGradual.paddingTop, context.dip(7f), layGradual.paddingBottom)
            (layPic.layoutParams as ViewGroup.MarginLayoutParams).marginEnd = context.dip(8f)
        }

        if (!enabled) {
            layGradual.disable()
        }
        RxView.clicks(layGradual).doOnNext {
            // takeIf yields null when disabled, and run is skipped for a null message, so such
            // clicks do nothing.
            referMessage.takeIf { enabled }?.run {
                when (this) {
                    is Question -> Navigator.openQuestionDetail(context, this.id)
                    is Answer -> Navigator.openAnswerDetail(context, this.id)
                    else -> Navigator.openMessageComments(context, this)
                }
                // Invoked only after one of the three navigation calls above.
                clickAction?.invoke()
            }
        }.subscribe()
        applyNightStyle()
    }

    private fun applyNightStyle() {
        // Night colors apply only when the hosting context implements NightThemable.
        if (context is NightThemable) {
            ViewDecorator.newCornerFill(R.color.background_gray)
                    .setRadiusDp(R.dimen.personal_update_refer_round_rect_radius)
                    .bind(this@MessageReferLayout)
            tvContent.setTextColor(context.color(R.color.text_dark_gray))
            tvTopicContent.setTextColor(context.color(R.color.text_medium_gray))
            tvDeleted.setTextColor(context.color(R.color.text_medium_gray))
            divider.setBackgroundColor(context.color(R.color.divider_gray))
        }
    }

    @SuppressLint("SetTextI18n")
    fun bind(message: Message?, hasDeleted: Boolean): Completable {
        referMessage = message
        // Starts already complete, so with neither media nor an avatar the returned Completable
        // finishes at once.
        var complete = Completable.complete()

        // A null message keeps the ReferData defaults: empty content and not deleted.
        val data = ReferData()
        message?.run {
            ReferFiller.fillReferData(message, hasDeleted, data)
        }
        layGradual.setVisibleOrGone {
            !data.deleted
        }
        layDeleted.setVisibleOrGone {
            data.deleted
        }
        tvContent.text = data.content

        // The topic text is set only when it is non-empty and the layout is not compact.
        layTopicContent.takeIfVisible { !data.topicContent.isNullOrEmpty() && !compact }?.run {
            tvTopicContent.text = data.topicContent
        }

        var needWait = false
        val mediaCondition = data.mediaCondition
        // This local shadows the layMedia field, which is why the field is reached through
        // this@MessageReferLayout and this.
        var layMedia = false
        if (mediaCondition != null) {
            val subject = CompletableSubject.create()
            // The condition fills the media layout and decides whether to use it; its subject is
            // awaited only when it returns true.
            layMedia = mediaCondition.invoke(this@MessageReferLayout.layMedia, subject)
            if (layMedia) {
                complete = complete.mergeWith(subject)
            }
        }
        // The avatar is a fallback. With media refused and a user present, the picture is loaded
        // and the ImageOptions callback completes the subject.
        if (!layMedia && data.user != null) {
            val subject = CompletableSubject.create()
            val options = ImageOptions.builder().setCallback { subject.onComplete() }.build()
            AvatarLoader.loadAvatar(data.user!!, ivPic, options)
            complete = complete.mergeWith(subject)
            needWait = true
        }

        // At most one of the picture and the media layout is shown. For example, a refused media
        // condition plus a user gives a visible picture, a gone media layout, and completion after
        // the avatar callback.
        ivPic.visibility = if (needWait) VISIBLE else GONE
        this.layMedia.visibility = if (layMedia) VISIBLE else GONE

        return complete
    }

    /**
     * Replaces any earlier action; only one is kept.
     */
    fun setClickAction(action: () -> Unit) {
        clickAction = action
    }
}
