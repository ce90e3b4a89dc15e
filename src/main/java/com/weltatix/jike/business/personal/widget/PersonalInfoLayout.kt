/*
 * Inflates the row layout, binds its views and reads the pil_ attributes. It then resets hint and
 * value, so the row starts empty and shows the layout's hint. Tip and divider are set only from
 * attributes; hint, value and value colour change through the setters.
 */
package com.weltatix.jike.business.personal.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import io.belvinor.android.sdk.attr.useAttrs
import io.belvinor.jellow.R

/**
 * One row of the edit-profile screens: a title, the current value ([description]), a hint beside
 * it (the layout's pil_hint until [setHint]), an optional tip and a divider (attributes pil_title, pil_hint, pil_tip,
 * pil_divider).
 */
class PersonalInfoLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    @BindView(R.id.tv_title)
    lateinit var tvTitle: TextView
    @BindView(R.id.tv_description)
    lateinit var tvDescription: TextView
    @BindView(R.id.tv_hint)
    lateinit var tvHint: TextView
    @BindView(R.id.divider_line)
    lateinit var line: View
    @BindView(R.id.tv_tip)
    lateinit var tvTip: TextView

    /**
     * The hint given in the layout, shown while the row has no value.
     */
    var defaultHint: String = ""
        private set

    init {
        View.inflate(context, R.layout.layout_personal_info, this)
        // Must follow the inflate, or the bound views would not exist yet.
        ButterKnife.bind(this)
        useAttrs(attrs, R.styleable.PersonalInfoLayout) {
            tvTitle.text = getString(R.styleable.PersonalInfoLayout_pil_title)
            // A missing attribute becomes "", which setHint then hides.
            defaultHint = getString(R.styleable.PersonalInfoLayout_pil_hint) ?: ""
            val tip = getString(R.styleable.PersonalInfoLayout_pil_tip)
            tvTip.text = tip
            tvTip.visibility = if (tip.isNullOrEmpty()) View.GONE else View.VISIBLE
            // The divider shows unless pil_divider is set to false.
            line.visibility = if (getBoolean(R.styleable.PersonalInfoLayout_pil_divider, true)) View.VISIBLE else View.GONE
        }
        setHint(defaultHint)
        setDescription(null)
    }

    /**
     * Reads the shown text, so it is "" rather than null when unset.
     */
    val description: String
        get() = tvDescription.text.toString()

    fun setDescription(text: String?) {
        tvDescription.text = text ?: ""
    }

    fun setDescriptionTextColor(color: Int) {
        tvDescription.setTextColor(color)
    }

    fun setHint(hint: String?) {
        tvHint.text = hint ?: ""
        // Example: setHint(null) or setHint("") empties and hides the hint, while setHint("x")
        // shows it.
        tvHint.visibility = if (hint.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
