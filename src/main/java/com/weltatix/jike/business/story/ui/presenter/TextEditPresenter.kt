/*
 * Controls a story text editor made of an EditText and a color picker panel, whose switch icon
 * decides whether picked colors go to a visible background or to the text alone. Two saved colors
 * keep the picker's last pair so the switch can swap them: in text-only mode the text takes the
 * background color and the background takes the text color made fully transparent. reset, run
 * during construction, restores black on yellow, empty text and size 18, and applyTagStyle loads
 * an existing tag, deriving the mode from whether its background alpha is zero. Focus changes
 * after the first one show or hide the keyboard, and input is capped at 140 characters.
 */
package com.weltatix.jike.business.story.ui.presenter

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.annotation.ColorInt
import android.graphics.Color
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.weltatix.jike.AppResources.ViewIds
import com.weltatix.jike.business.story.tag.TagTextRenderer
import com.weltatix.jike.business.story.ui.widget.ColorPickerBar
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.KeyboardUtil
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.graphics.toOpaque
import io.belvinor.android.sdk.graphics.withAlpha
import io.belvinor.jellow.R

class TextEditPresenter(etTextEdit: EditText, layColorPicker: View) {
    private val editText = etTextEdit
    private val colorPickerLayout = layColorPicker
    private var backgroundColor = 0
        private set
    var textColor = 0
        private set
    var textSize = 18
        private set
    val text: String
        get() = editText.text.toString()

    /**
     * True in text-only mode, where picker colors are swapped and the background is made
     * transparent.
     */
    private var isColorTargetBackground = false
    private var savedBackgroundColor = 0
    /**
     * Both saved colors are overwritten by reset in init before any use.
     */
    private var savedTextColor = 0xFFFFFF

    init {
        val colorPickerBar = colorPickerLayout.findViewById<ColorPickerBar>(ViewIds.colorPickerBar)
        // The picked pair is saved unswapped, so the mode switch can later rearrange it.
        colorPickerBar.colorSelectedCallback = { bgColor, txtColor ->
            savedBackgroundColor = bgColor
            savedTextColor = txtColor
            if (isColorTargetBackground) {
                applyTextColor(bgColor)
                // Example: picking a yellow background and black text in this mode gives yellow
                // text on a fully transparent black background.
                applyBackgroundColor(applyAlpha(txtColor))
            } else {
                applyTextColor(txtColor)
                applyBackgroundColor(bgColor)
            }
            editText.setHintTextColor(textColor.withAlpha(127))
        }

        reset()
        bindColorTargetSwitch()

        val focus = RxView.focusChanges(editText)
        // skip(1) drops the current focus state that is emitted on subscribe, so only real focus
        // changes open or close the keyboard.
        focus.skip(1).subscribe { hasFocus ->
            if (hasFocus) {
                KeyboardUtil.showKeyboard(editText)
            } else {
                KeyboardUtil.hideKeyboard(editText)
            }
        }

        RxTextView.afterTextChangeEvents(editText).subscribe { event ->
            val text = event.editable().toString()
            // Longer input is cut to 140 characters and the cursor moved to the end; setText fires
            // this observer again, which then sees exactly 140 and does nothing.
            if (text.length > 140) {
                val subText = text.subSequence(0, 140)
                editText.setText(subText)
                Toaster.showText("最多输入140字")
                editText.setSelection(subText.length)
            }
        }
    }

    private fun applyBackgroundColor(@ColorInt color: Int) {
        ViewDecorator.newCornerFillRes(color)
                .setRadius(4f)
                .applyTo(editText)
        backgroundColor = color
    }

    fun applyTextColor(@ColorInt color: Int) {
        editText.setTextColor(color)
        textColor = color
    }

    private fun updateColorTargetIcon(isBackground: Boolean) {
        val ivIcon = colorPickerLayout.findViewById<ImageView>(ViewIds.ivColorTargetSwitch)
        ivIcon.setImageResource(if (isBackground) R.drawable.ic_story_edit_font_without_bg else R.drawable.ic_story_edit_font_with_bg)
        isColorTargetBackground = isBackground
    }

    private fun bindColorTargetSwitch() {
        val ivTab = colorPickerLayout.findViewById<ImageView>(ViewIds.ivColorTargetSwitch)
        ivTab.setOnClickListener {
            // Flips the mode, then reapplies the saved pair in the new arrangement, so switching
            // back and forth loses no color.
            updateColorTargetIcon(!isColorTargetBackground)
            if (isColorTargetBackground) {
                applyTextColor(savedBackgroundColor)
                applyBackgroundColor(applyAlpha(savedTextColor))
            } else {
                applyBackgroundColor(savedBackgroundColor)
                applyTextColor(savedTextColor)
            }
        }
    }

    fun requestEditFocus() {
        editText.requestFocus()
    }

    fun clearEditFocus() {
        editText.clearFocus()
    }

    fun reset() {
        applyBackgroundColor(editText.context.color(R.color.yellow))
        applyTextColor(editText.context.color(R.color.black))
        editText.setText("")
        editText.setHintTextColor(textColor.withAlpha(127))
        // The saved pair starts equal to the reset colors, so the first switch uses the yellow
        // background and black text.
        savedBackgroundColor = backgroundColor
        savedTextColor = textColor
        updateColorTargetIcon(false)
        textSize = 18
    }

    fun applyTagStyle(tagStyle: TagTextRenderer) {
        val tagBgColor = tagStyle.backgroundColor
        // A transparent background is kept as it is, since zero alpha marks text-only mode; any
        // other background is forced opaque.
        applyBackgroundColor( if (isTransparentColor(tagBgColor)) tagBgColor else tagBgColor.toOpaque())
        applyTextColor(tagStyle.textColor)
        editText.setText(tagStyle.text)
        updateColorTargetIcon(isTransparentColor(backgroundColor))
        textSize = tagStyle.textSize
        // In text-only mode the tag's text color is the picked background and its transparent
        // background holds the picked text color, so the swap is undone here. Example: yellow text
        // on transparent black saves an opaque black text color and a yellow background color.
        if (isTransparentColor(backgroundColor)) {
            savedTextColor = backgroundColor.toOpaque()
            savedBackgroundColor = textColor
        } else {
            savedTextColor = textColor
            savedBackgroundColor = backgroundColor
        }
    }

    companion object {
        private fun isTransparentColor(@ColorInt color: Int): Boolean {
            return Color.alpha(color) == 0
        }

        private fun applyAlpha(@ColorInt color: Int): Int {
            // Sets alpha to 0, making the color fully transparent while keeping its RGB.
            return color.withAlpha(0)
        }
    }

    /**
     * A transparent background is returned unchanged; any other is given alpha 204 of 255, i.e.
     * 80% opacity.
     */
    val effectiveBackgroundColor: Int
        @ColorInt
        get() = if (isTransparentColor(backgroundColor)) backgroundColor else backgroundColor.withAlpha(204)
}
