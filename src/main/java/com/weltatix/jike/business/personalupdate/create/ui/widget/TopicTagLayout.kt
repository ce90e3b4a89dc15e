/*
 * Renders one topic as a tappable pill: a dot followed by the topic name on a single ellipsized
 * line. The constructor sets the look once from styleable attributes, and applyStyle resolves the
 * text colour and dot again whenever the night theme refreshes. setData supplies the topic that
 * clicks report through clickCallback. A separate hook forwards window-focus changes to one
 * listener.
 */
package com.weltatix.jike.business.personalupdate.create.ui.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.click.view.DrawableDaTextView
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.view.widget.CircleDrawable
import com.weltatix.jike.view.widget.GradualLinearLayout
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.dimensionPixelSize
import io.belvinor.android.sdk.attr.useAttrs
import io.belvinor.android.sdk.core.view.setDrawableLeft
import io.belvinor.jellow.R

class TopicTagLayout : GradualLinearLayout {
    /**
     * Holds at most one listener; a later setOnWindowFocusChangeListener replaces it.
     */
    private var windowFocusListener: ((Boolean) -> Unit)? = null

    /**
     * Holds a colour resource id, not a resolved colour, so applyStyle can look it up again for
     * the current theme.
     */
    var textColor: Int? = null

    var clickCallback: ((Topic) -> Unit)? = null

    // Callers that hand the callback over as a call.
    @JvmName("applyClickCallback")
    fun setClickCallback(callback: (Topic) -> Unit) {
        clickCallback = callback
    }

    var topic: Topic? = null
        private set

    private val textView: DrawableDaTextView
    private var dotSize: Int = context.dip(16)

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        textView = DrawableDaTextView(context).apply {
            setSingleLine()
            ellipsize = TextUtils.TruncateAt.END
        }
        setMaskView(textView)
        addView(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.dimensionPixelSize(R.dimen.text_12).toFloat())
        useAttrs(attrs, R.styleable.TopicTagLayout) {
            // When attribute 1 is true, the background, padding and corner radius are left alone.
            // Otherwise the left padding is half of hPadding: if dip(10) is 20px, the text gets
            // 10px on the left and 20px on the right.
            if (!getBoolean(1, false)) {
                ViewDecorator.newCornerFill(getResourceId(0, R.color.jike_card_gray))
                        .setRadius(100f)
                        .applyTo(this@TopicTagLayout)

                val hPadding = context.dip(10f)
                val vPadding = context.dip(5f)
                textView.setPadding(hPadding / 2, vPadding, hPadding, vPadding)
                cornerRadius = context.dip(100f).toFloat() //set corner radius of layout
            }

            textColor = getResourceId(3, R.color.jike_text_medium_gray)
            dotSize = getDimensionPixelSize(2, context.dip(16))
            applyStyle()
        }
        // The topic and the callback are read at click time, so clicks before setData, or with no
        // callback set, do nothing.
        RxView.clicks(this).subscribe { topic?.let { clickCallback?.invoke(it) } }
    }

    fun setData(topic: Topic) {
        this.topic = topic
        this.textView.text = topic.content
    }

    private fun applyStyle() {
        // Does nothing while textColor is null. The dot is dotSize wide and sits dip(5) from the
        // text.
        textColor?.let { color ->
            textView.setTextColor(textView.context.color(color))
            textView.setDrawableLeft(CircleDrawable.createDefault(), dotSize, textView.context.dip(5))
        }
    }

    fun setOnWindowFocusChangeListener(onWindowFocusChangeListener: (Boolean) -> Unit) {
        windowFocusListener = onWindowFocusChangeListener
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        windowFocusListener?.invoke(hasFocus)
    }

    override fun refreshNightTheme() {
        super.refreshNightTheme()
        applyStyle()
    }
}
