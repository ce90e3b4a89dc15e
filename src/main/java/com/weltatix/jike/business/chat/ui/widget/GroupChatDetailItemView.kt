/*
 * Builds a labeled row whose value view is switched between text, image and switch by the apply
 * methods, while the arrow is toggled separately. The label comes from the gcdi_label XML
 * attribute, and the row starts in the text layout. Code can set the switch through isChecked
 * without calling the listener given to setOnCheckedChange. This works because the fromUser flag
 * is lowered around the programmatic change and the listener checks it.
 */
package com.weltatix.jike.business.chat.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.weltatix.jike.data.server.meta.Picture
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.widget.transform.RoundedCornerTransform
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R

/**
 * One row of the group chat detail page: a label and, depending on the layout applied, a text
 * value, an image or a switch, with an optional arrow.
 */
class GroupChatDetailItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private val tvLabel: TextView
    private val tvValue: TextView
    private val ivValue: ImageView
    private val swValue: SwitchCompat
    private val ivArrow: ImageView

    init {
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(context.color(R.color.jike_background_white))
        setPadding(context.dip(15), 0, context.dip(15), 0)
        View.inflate(context, R.layout.chat_layout_group_chat_detail_item, this)
        tvLabel = findViewById(R.id.tvLabel)
        tvValue = findViewById(R.id.tvValue)
        ivValue = findViewById(R.id.ivValue)
        swValue = findViewById(R.id.swValue)
        ivArrow = findViewById(R.id.ivArrow)
        // The attribute is read before the typed array is recycled; a missing gcdi_label leaves
        // the label empty.
        val a = context.obtainStyledAttributes(attrs, R.styleable.GroupChatDetailItemView)
        tvLabel.text = a.getString(R.styleable.GroupChatDetailItemView_gcdi_label)
        a.recycle()
        // The text value is the default until another apply method is called.
        applyTextLayout()
    }

    /**
     * Writes the text whether or not the text layout is active; it only shows after
     * applyTextLayout.
     */
    var text: CharSequence
        get() = tvValue.text
        set(value) {
            tvValue.text = value
        }

    /**
     * False only while isChecked's setter changes the switch. The change listener is called during
     * that change, so it sees the change as not coming from the user.
     */
    private var fromUser = true

    var isChecked: Boolean
        get() = swValue.isChecked
        set(value) {
            fromUser = false
            swValue.isChecked = value
            // Restored right after, so the next tap on the switch reaches the listener again.
            fromUser = true
        }

    fun getLabel(): String = tvLabel.text.toString()

    /** The value is a text. */
    fun applyTextLayout() = show(tvValue)

    /** The value is an image. */
    fun applyImageLayout() = show(ivValue)

    /** The value is a switch. */
    fun applySwitchLayout() = show(swValue)

    /** The row only leads elsewhere: the value keeps its kind, the arrow is shown. */
    fun applyAccessLayout() {
        // Only the arrow changes; setArrowVisible can hide it again.
        ivArrow.visibility = View.VISIBLE
    }

    fun setArrowVisible(visible: Boolean) {
        ivArrow.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setImage(picture: Picture?) {
        RgGlideRequests.with(this)
                .load(picture?.preferThumbnailUrl())
                .transform(RoundedCornerTransform(context))
                .into(ivValue)
    }

    /**
     * The listener only hears changes made by the user, not values set through [isChecked].
     */
    fun setOnCheckedChange(listener: (Boolean) -> Unit) {
        // The flag is read when each change happens, so the listener can be set before or after
        // isChecked is used.
        swValue.setOnCheckedChangeListener { _, checked ->
            if (fromUser) listener(checked)
        }
    }

    private fun show(value: View) {
        // Compares by identity, leaving exactly the given view visible and the other two gone; the
        // arrow is not touched.
        listOf(tvValue, ivValue, swValue).forEach { it.visibility = if (it === value) View.VISIBLE else View.GONE }
    }
}
