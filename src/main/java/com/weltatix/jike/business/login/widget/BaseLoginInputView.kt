/*
 * Abstract login form that inflates a subclass-supplied layout, finds optional upper and lower
 * inputs plus a required action button, and tints that button by whether the visible inputs hold
 * text. Text watchers on both inputs call updateActionEnabled, which passes its result to
 * setActionEnabled, while taps on the action go to the overridable onActionClick. Styled
 * attributes can set the action label and hide either input row, and a hidden row is then ignored
 * by the enable check. A password toggle, when the layout has one, switches the lower input
 * between masked and plain text.
 */
package com.weltatix.jike.business.login.widget

import android.content.Context
import android.text.Editable
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.setVisible
import com.google.android.material.internal.CheckableImageButton
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.core.click.view.NightFrameLayout
import com.weltatix.jike.core.lifecycle.SimpleTextWatcher
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.jellow.R

abstract class BaseLoginInputView @JvmOverloads constructor(
        context: Context,
        set: AttributeSet? = null,
        i: Int = 0
) : NightFrameLayout(context, set, i) {

    /**
     * Set from the styled attributes; when false, the upper input is left out of
     * updateActionEnabled.
     */
    private var upLayoutVisible = true
    private var downLayoutVisible = true

    /**
     * Stays null when the inflated layout has no lay_up container or no et_up inside it, so every
     * use goes through a safe call.
     */
    var etUp: EditText? = null
    var etDown: EditText? = null
    protected var tvAction: TextView
    @JvmField
    protected var actionClick: () -> Unit = {}

    private var ivPasswordToggle: CheckableImageButton? = null

    init {
        // getLayoutId runs here, inside the base constructor and before any subclass property
        // initializer, so implementations must not read subclass state; setupView at the end of
        // init has the same limit.
        View.inflate(context, getLayoutId(), this)
        val layUp = findViewById<View>(R.id.lay_up)
        if (layUp != null) {
            etUp = layUp.findViewById(R.id.et_up)
        }
        val layDown = findViewById<View>(R.id.lay_down)
        if (layDown != null) {
            etDown = layDown.findViewById(R.id.et_down)
        }
        etUp?.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                updateActionEnabled()
            }
        })
        etDown?.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                updateActionEnabled()
            }
        })
        tvAction = findViewById(R.id.tv_action)
        tvAction.clicks()
                .subscribe {
                    onActionClick()
                }
        // The button starts in the disabled look until a watcher sees text.
        setActionEnabled(false)

        ivPasswordToggle = findViewById(R.id.iv_password_toggle)
        ivPasswordToggle?.setOnClickListener { togglePasswordVisibility() }

        val typedArray = context.obtainStyledAttributes(set, R.styleable.LoginInputView)
        // Attribute indices: 0 action text, 1 down layout visibility, 2 up layout visibility
        for (i2 in 0 until typedArray.indexCount) {
            when (typedArray.getIndex(i2)) {
                0 -> setActionText(typedArray.getString(0))
                // Storing the flag as well as hiding the row keeps an empty hidden field from
                // holding the action in its disabled look.
                1 -> {
                    downLayoutVisible = typedArray.getBoolean(1, true)
                    layDown?.setVisible(downLayoutVisible)
                }
                2 -> {
                    upLayoutVisible = typedArray.getBoolean(2, true)
                    layUp?.setVisible(upLayoutVisible)
                }
                else -> {

                }
            }
        }
        typedArray.recycle()
        setupView(set)
    }

    protected open fun setupView(set: AttributeSet?) {

    }

    protected open fun onActionClick() {

    }

    protected abstract fun getLayoutId(): Int

    fun setActionClick(action: () -> Unit) {
        actionClick = action
    }

    /**
     * Only the background and text colors change; the view's enabled state is not touched, so taps
     * still reach onActionClick.
     */
    fun setActionEnabled(enabled: Boolean) {
        val res = if (enabled) R.color.jike_yellow else R.color.jike_text_light_gray
        ViewDecorator.newCornerFill(res)
                .setRadius(8f)
                .bind(tvAction)
        tvAction.setTextColor(ContextCompat.getColor(context, if (enabled) R.color.text_dark_gray else R.color.white))

    }

    fun setEtUpText(text: String) {
        etUp?.run {
            setText(text)
            // Moves the caret to the end of the new text.
            setSelection(text.length)
        }
    }

    fun setActionText(s: String?) {
        tvAction.text = s
    }

    fun performActionClick() {
        tvAction.performClick()
    }

    private fun togglePasswordVisibility() {
        val toggle = ivPasswordToggle
        val et = etDown
        if (toggle != null && et != null) {
            // The selection end is captured before the transformation swap and set again after it,
            // so the caret keeps its position.
            val end = et.selectionEnd
            toggle.isChecked = !toggle.isChecked
            // Checked means visible: a null transformation shows the plain text.
            et.transformationMethod = if (toggle.isChecked) null else PasswordTransformationMethod()
            et.setSelection(end)
        }
    }

    private fun updateActionEnabled() {
        var enabled = true
        etUp?.let {
            // Example: with both rows visible, "abc" above and "  " below gives false, since the
            // lower text trims to empty; with the lower row hidden the result would be true.
            enabled = if (upLayoutVisible) it.text.toString().trim().isNotEmpty() else true
        }
        etDown?.let {
            if (downLayoutVisible) {
                enabled = if (enabled) it.text.toString().trim().isNotEmpty() else false
            }
        }
        setActionEnabled(enabled)
    }
}
