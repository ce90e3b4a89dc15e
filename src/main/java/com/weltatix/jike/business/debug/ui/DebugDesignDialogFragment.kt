/*
 * A debug screen that builds a dialog from the text fields and shows it, for previewing how
 * DialogBuilder lays out a picture at a chosen size, with or without text. initView wires the show
 * button, and each tap reads the fields as they are at that moment, so edits apply on the next tap
 * without reopening the page. The fullscreen checkbox picks between a picture-only dialog and a
 * full dialog with title, description and button texts. In both branches the ok and cancel
 * callbacks only show a toast naming the button.
 */
package com.weltatix.jike.business.debug.ui

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import butterknife.BindView
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.ui.fragment.BaseFragment
import com.weltatix.jike.view.widget.dialog.DialogBuilder
import io.belvinor.jellow.R

class DebugDesignDialogFragment : BaseFragment() {
    @BindView(R.id.et_title)
    lateinit var etTitle: EditText
    @BindView(R.id.et_description)
    lateinit var etDescription: EditText
    @BindView(R.id.et_ok)
    lateinit var etOk: EditText
    @BindView(R.id.et_cancel)
    lateinit var etCancel: EditText
    @BindView(R.id.btn_show)
    lateinit var btnShow: View
    @BindView(R.id.et_pic)
    lateinit var etPic: EditText
    @BindView(R.id.cb_fullscreen)
    lateinit var cbFullscreen: CheckBox

    @BindView(R.id.et_pic_width)
    lateinit var etPicWidth: EditText
    @BindView(R.id.et_pic_height)
    lateinit var etPicHeight: EditText

    override fun getLayoutRes(): Int
        = R.layout.fragment_debug_design_dialog

    override fun initView(view: View) {
        // Width and height are parsed on every tap; an empty or non-numeric size field shows a
        // toast and no dialog.
        btnShow.setOnClickListener {
            // toIntOrNull accepts negative and zero values, so "0" or "-5" pass this check and go
            // to setPictureSize unchanged.
            val picWidth = etPicWidth.text.toString().toIntOrNull()
            val picHeight = etPicHeight.text.toString().toIntOrNull()
            if (picWidth == null || picHeight == null) {
                Toaster.showText("invalid picture size")
                return@setOnClickListener
            }
            // In the picture-only branch the title, description, ok and cancel fields are never
            // read, so text typed there has no effect while the box is checked.
            if (cbFullscreen.isChecked) {
                DialogBuilder.newBuilder(activity())
                        .setPicture(etPic.text.toString())
                        .setPictureSize(picWidth, picHeight)
                        .setOnlyPicture()
                        .setCancelable()
                        .setOkCallback { Toaster.showText("ok") }
                        .setNegativeCallback { Toaster.showText("cancel") }
                        .show()
            } else {
                // Both branches use the same picture, size, cancelable and callbacks; only this
                // branch adds the four text fields, passed as typed, empty strings included.
                DialogBuilder.newBuilder(activity())
                        .setPicture(etPic.text.toString())
                        .setPictureSize(picWidth, picHeight)
                        .setCancelable()
                        .setTitle(etTitle.text.toString())
                        .setDescription(etDescription.text.toString())
                        .setOkText(etOk.text.toString())
                        .setCancelText(etCancel.text.toString())
                        .setOkCallback { Toaster.showText("ok") }
                        .setNegativeCallback { Toaster.showText("cancel") }
                        .show()
            }

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        StatusBarUtils.setContentTopMargin(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getSecondaryPageName(): String
        = "调试图片"
}
