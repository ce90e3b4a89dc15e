/*
 * Stateless helpers for story screens: they fill a date card, build a small borderless loading
 * dialog and load a picture with rounded corners. Each function works only on the views or context
 * passed in.
 */
package com.weltatix.jike.business.story.ui.presenter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.weltatix.jike.AppResources.ViewIds
import com.weltatix.jike.business.main.ui.topicdetail.RoundedCornerTransformation
import com.weltatix.jike.core.toast.DialogManager
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.Picture
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R
import java.util.Calendar

object StoryViewHelper {
    @SuppressLint("SetTextI18n")
    fun bindCalendarCard(calendarCard: View, calendar: Calendar = Calendar.getInstance()) {
        // Calendar.MONTH is zero-based, so January (0) is shown as 1月.
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        calendarCard.findViewById<TextView>(ViewIds.tvMonth).text = "${month}月"
        // The day is zero-padded to two digits, e.g. 5 becomes "05".
        calendarCard.findViewById<TextView>(ViewIds.tvDay).text = String.format("%02d", day)

        ViewDecorator.newCornerFill(R.color.white).applyTo(calendarCard)
    }

    fun createLoadingDialog(context: Context): AlertDialog {
        val dialogBuilder = DialogManager.createBuilderForContext(context)
        val content = ViewUtils.inflate(context, R.layout.layout_ball_loading_auto)
        ViewDecorator.newCornerFill(R.color.black_ar80).setRadius(8f).bind(content)
        dialogBuilder.setView(content)
        val dialog = dialogBuilder.create()

        // The window can be null, in which case the dialog keeps its default look; otherwise a
        // transparent window background lets only the rounded dark content show, sized 72×40 dp,
        // and zero dim leaves the screen behind undarkened.
        dialog.window?.let {
            it.setBackgroundDrawableResource(R.color.transparent)
            it.setLayout(context.dip(72), context.dip(40))
            it.setDimAmount(0f)
        }
        return dialog
    }

    fun loadPictureInto(target: ImageView, pic: Picture) {
        target.scaleType = ImageView.ScaleType.CENTER_CROP
        // Loads the thumbnail-preferred URL as a bitmap, showing a 10%-size pass of the same
        // request first and black until then, then center-crops and rounds the corners with radius
        // 20.
        RgGlideRequests.with(target)
                .asBitmap()
                .load(pic.preferThumbnailUrl())
                .thumbnail(0.1f)
                .placeholder(R.color.black)
                .transforms(
                        com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                        RoundedCornerTransformation(20)
                )
                .into(target)
    }
}
