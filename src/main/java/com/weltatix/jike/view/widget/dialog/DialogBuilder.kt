/*
 * Collects dialog options through chained setters and turns them into a shown dialog in show(),
 * which inflates one shared layout and sets it up either as a tappable picture with a close icon
 * or as a white card with title, description, picture and buttons. show() also rewrites the stored
 * picture size to the size it lays out, then loads the picture through Glide and hands the view to
 * DialogUtil. Every button dismisses all dialogs for the context through DialogManager before
 * running its callback. Text setters reject text only if setOnlyPicture was called first; text
 * stored earlier is simply hidden in picture-only mode.
 */
package com.weltatix.jike.view.widget.dialog

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.core.toast.DialogManager
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.widget.transform.CornerPathBuilder
import com.weltatix.jike.widget.transform.RoundedCornerTransform
import com.weltatix.jike.widget.view.RatioImageView
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dimensionPixelSize
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

class DialogBuilder private constructor(private val context: Context) {

    /**
     * Holds the picture source given to setPicture and loaded by loadPicture; the dialog's title
     * text lives in titleText.
     */
    private var title: String? = null
    /**
     * Requested picture size in pixels; show() overwrites both with the size it lays out, so a
     * second show() starts from the scaled values.
     */
    private var pictureWidth = 0
    private var pictureHeight = 0
    private var onlyPicture = false
    /**
     * Set by setCancelable; show() then turns off framework cancelation and handles the back key
     * itself.
     */
    private var cancelable = false

    private var titleText: String? = null
    private var descriptionText: String? = null
    private var okText: String? = null
    private var okCallback: (() -> Unit)? = null
    private var cancelText: String? = null
    private var negativeCallback: (() -> Unit)? = null
    private var dismissCallback: (() -> Unit)? = null
    private var cancelCallback: (() -> Unit)? = null
    private var closeCallback: (() -> Unit)? = null
    /**
     * When true, tapping the close icon also runs negativeCallback after closeCallback.
     */
    private var closeAfterNegative = false

    fun setPicture(picture: String?): DialogBuilder {
        title = picture
        return this
    }

    fun setPictureSize(width: Int, height: Int): DialogBuilder {
        pictureWidth = width
        pictureHeight = height
        return this
    }

    fun setOnlyPicture(): DialogBuilder {
        onlyPicture = true
        return this
    }

    fun setCancelable(): DialogBuilder {
        this.cancelable = true
        return this
    }

    fun setTitleRes(@StringRes res: Int): DialogBuilder {
        return setTitle(context.getString(res))
    }

    /**
     * Null or empty text is ignored and keeps any earlier title; non-empty text throws
     * IllegalArgumentException once picture-only mode is on. The other text setters follow the
     * same rule.
     */
    fun setTitle(text: String?): DialogBuilder {
        text?.takeIf { it.isNotEmpty() }?.let {
            require(!this.onlyPicture) {
                "Can not set title when only picture"
            }
            titleText = it
        }
        return this
    }

    fun setDescriptionRes(@StringRes res: Int): DialogBuilder {
        return setDescription(context.getString(res))
    }

    fun setDescription(text: String?): DialogBuilder {
        text?.takeIf { it.isNotEmpty() }?.let {
            require(!this.onlyPicture) {
                "Can not set description when only picture"
            }
            descriptionText = it
        }
        return this
    }

    fun setOkText(text: String?): DialogBuilder {
        text?.takeIf { it.isNotEmpty() }?.let {
            require(!this.onlyPicture) {
                "Can not set okText when only picture"
            }
            okText = it
        }
        return this
    }

    fun setCancelTextRes(@StringRes res: Int): DialogBuilder {
        return setCancelText(context.getString(res))
    }

    fun setCancelText(text: String?): DialogBuilder {
        text?.takeIf { it.isNotEmpty() }?.let {
            require(!this.onlyPicture) {
                "Can not set cancelText when only picture"
            }
            cancelText = it
        }

        return this
    }

    fun setOkCallback(okCallback: () -> Unit): DialogBuilder {
        this.okCallback = okCallback
        return this
    }

    fun setNegativeCallback(negativeCallback: () -> Unit): DialogBuilder {
        this.negativeCallback = negativeCallback
        return this
    }

    fun setCloseCallback(closeCallback: () -> Unit): DialogBuilder {
        this.closeCallback = closeCallback
        return this
    }

    fun setCloseAfterNegative(): DialogBuilder {
        this.closeAfterNegative = true
        return this
    }

    fun setCancelCallback(cancelCallback: () -> Unit): DialogBuilder {
        this.cancelCallback = cancelCallback
        return this
    }

    fun setDismissCallback(dismissCallback: () -> Unit): DialogBuilder {
        this.dismissCallback = dismissCallback
        return this
    }

    fun show() {
        val hasPicture = !title.isNullOrEmpty()
        // Picture-only mode with a null or empty picture throws IllegalArgumentException before
        // anything is built.
        require(!this.onlyPicture || hasPicture) { "only pic mode but no pic or pic size" }
        val builder = DialogManager.createBuilderForContext(context)
        if (cancelable) {
            builder.setCancelable(false)
            // Back is consumed and closes every dialog for the context; other keys fall through to
            // the default handling.
            builder.setOnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    DialogManager.dismissAll(context)
                    return@setOnKeyListener true
                }
                return@setOnKeyListener false
            }
        }
        // Listeners are set on the builder before create() so the created dialog carries them.
        dismissCallback?.let { builder.setOnDismissListener(DismissCallbackWrapper(it)) }
        cancelCallback?.let { builder.setOnCancelListener(CancelCallbackWrapper(it)) }
        val dialog = builder.create()
        val view = ViewUtils.inflate(context, R.layout.dialog_design_spec)
        val riv = view.findViewById<RatioImageView>(R.id.riv_pic)
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)
        val layoutInfo = view.findViewById<View>(R.id.lay_design_dialog_info)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvDescription = view.findViewById<TextView>(R.id.tv_description)
        val tvOk = view.findViewById<TextView>(R.id.tv_ok_button)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel_button)

        val horizontalMargin = context.dimensionPixelSize(R.dimen.jike_dialog_horizontal_margin)
        // Available area: screen width less the horizontal margin on both sides, and the visible
        // screen height.
        val dialogW = DisplayUtil.screenWidth - horizontalMargin * 2
        val dialogH = DisplayUtil.visibleHeight
        if (onlyPicture) {
            view.setBackgroundResource(R.color.transparent)
            ivClose.visibility = View.VISIBLE
            layoutInfo.visibility = View.GONE
            riv.clicks()
                .subscribe { onOkClicked() }
            ivClose.clicks()
                .subscribe { onCloseClicked() }
            // Pictures larger than the area shrink with their ratio kept, fitted to whichever side
            // overflows relatively more. With a 1000x2000 area, 1200x600 has ratio 0.5, below 2.0,
            // so it becomes 1000x500; 500x3000 has ratio 6, so it becomes 333x2000. Pictures
            // within bounds keep their size.
            if (pictureWidth > dialogW || pictureHeight > dialogH) {
                val ratio = pictureHeight.toFloat() / pictureWidth
                if (ratio > dialogH.toFloat() / dialogW) {
                    pictureHeight = dialogH
                    pictureWidth = (dialogH.toFloat() / ratio).toInt()
                } else {
                    pictureWidth = dialogW
                    pictureHeight = (dialogW * ratio).toInt()
                }
            }
        } else {
            setWhiteBackground(view)
            tvTitle.takeIfVisible { !titleText.isNullOrEmpty() }?.apply { text = titleText }
            tvDescription.takeIfVisible { !descriptionText.isNullOrEmpty() }?.apply { text = descriptionText }
            setYellowBackground(tvOk)
            // The OK button keeps its layout text unless a non-empty okText was set.
            okText?.takeIf { it.isNotEmpty() }?.let {
                tvOk.text = it
            }
            tvOk.clicks()
                .subscribe { onOkClicked() }

            // The cancel button is filled in and wired only when cancelText is non-empty.
            tvCancel
                .takeIfVisible { !cancelText.isNullOrEmpty() }
                ?.let {
                    it.text = cancelText
                    it.clicks()
                        .subscribe { onNegativeClicked() }
                }
            // In card mode the picture always spans the full dialog width and only its ratio is
            // kept: with width 1000, a 600x300 picture becomes 1000x500, and a missing or
            // non-positive size gives 1000x380.
            if (hasPicture) {
                var ratio = 0.38f // 默认宽高比
                if (pictureWidth > 0 && pictureHeight > 0) {
                    ratio = pictureHeight.toFloat() / pictureWidth
                }
                pictureWidth = dialogW
                pictureHeight = (pictureWidth * ratio).toInt()
            }
        }

        if (hasPicture) {
            // The computed size is written into the existing layout params, and requestLayout
            // makes the view pick it up.
            riv.layoutParams.run {
                width = pictureWidth
                height = pictureHeight
            }
            riv.requestLayout()
            loadPicture(riv)
        }

        DialogUtil.showViewDialog(dialog, view, horizontalMargin)
    }

    /**
     * Loads the picture with rounded corners, using a different corner preset and placeholder in
     * picture-only mode than in the card; nothing is loaded when the picture is empty or the
     * request builder returns null.
     */
    private fun loadPicture(view: ImageView) {
        title?.takeIf { it.isNotEmpty() }?.also {
            val target = RgGlideRequests.with(context)
                .load(it) ?: return@also

            val ctx = view.context
            val radius = ResUtil.getDimensionPixelSize(R.dimen.jike_dialog_radius).toFloat()
            target.transform(RoundedCornerTransform(
                ctx, radius,
                if (onlyPicture) CornerPathBuilder.CORNER_PRESET_D
                else CornerPathBuilder.CORNER_PRESET_A))
                .placeholder(if (onlyPicture) R.drawable.round_rect_radius_16_img_placeholder
                else R.drawable.round_rect_top_radius_16_img_placeholder)
                .into(view)
        }
    }

    /**
     * dismissAll runs before the callback, so anything the callback shows is opened after that
     * call; the negative and close handlers use the same order.
     */
    private fun onOkClicked() {
        DialogManager.dismissAll(context)
        okCallback?.invoke()
    }

    private fun onNegativeClicked() {
        DialogManager.dismissAll(context)
        negativeCallback?.invoke()
    }

    private fun onCloseClicked() {
        DialogManager.dismissAll(context)
        closeCallback?.invoke()
        if (closeAfterNegative) {
            negativeCallback?.invoke()
        }
    }

    companion object {
        /**
         * The only way to get a builder, since the constructor is private.
         */
        fun newBuilder(context: Context): DialogBuilder {
            return DialogBuilder(context)
        }

        /**
         * Gives a view the white rounded fill used for the card; public, unlike the yellow button
         * fill.
         */
        fun setWhiteBackground(v: View) {
            ViewDecorator.newCornerFill(R.color.jike_background_white).setRadiusDp(R.dimen.jike_dialog_radius).bind(v)
        }

        private fun setYellowBackground(v: View) {
            ViewDecorator.newCornerFill(R.color.jike_yellow).setRadiusDp(R.dimen.jike_dialog_button_radius).bind(v)
        }
    }
}
