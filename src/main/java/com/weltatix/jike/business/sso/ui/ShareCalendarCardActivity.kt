/*
 * Builds a screen that renders a calendar card so it can be shared as an image. checkIntent reads
 * the card from the "data" extra, and setupContent binds it into a view sized to the screen, adds
 * a circular launcher logo, then calls onBitmapReady. Once the share files exist, onFilesReady
 * passes them with the card to the CalendarCardShareHelper that createShareHelper makes.
 * onFilesReady unwraps calendarCard with !!, so it relies on checkIntent having found a card.
 */
package com.weltatix.jike.business.sso.ui

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar

import butterknife.BindView

import com.weltatix.jike.business.main.explore.viewholder.CalendarCardPresenter
import com.weltatix.jike.business.sso.share.helper.platform.CalendarCardShareHelper
import com.weltatix.jike.business.sso.share.helper.platform.PlatformShareHelper
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.server.meta.explore.CalendarCard
import com.weltatix.jike.glide.request.RgGlideRequest
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.widget.transform.SimpleCircleTransform

import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R

class ShareCalendarCardActivity : ShareCardActivity() {
    @BindView(R.id.lay_calendar)
    lateinit var layCalendar: View
    private var calendarCard: CalendarCard? = null
    private lateinit var presenter: CalendarCardPresenter

    override fun checkIntent(intent: Intent): Boolean {
        calendarCard = intent.getParcelableExtra("data")
        return calendarCard != null
    }

    override fun setupContent() {
        super.setupContent()
        presenter = CalendarCardPresenter(layCalendar)
        val params = layCalendar.layoutParams as ViewGroup.MarginLayoutParams
        // The card takes 68% of the screen height, truncated to whole pixels; a 2000 px tall
        // screen gives 1360 px.
        params.height = (DisplayUtil.screenHeight * 0.68).toInt()
        layCalendar.layoutParams = params
        // The null check only skips binding, so applyColors still runs on the layout when no card
        // is set.
        calendarCard?.let { presenter.bind(it) }
        presenter.applyColors()
        // post defers onBitmapReady until the view's queued layout has run, so the new height is
        // applied first.
        layCalendar.post { onBitmapReady() }
        val request: RgGlideRequest<Drawable> = RgGlideRequests.with(this@ShareCalendarCardActivity)
            .load(R.mipmap.ic_launcher)
            .transform(SimpleCircleTransform(this@ShareCalendarCardActivity))
        // The id comes from com.weltatix.jike.R, not the io.belvinor.jellow.R used elsewhere in this
        // file.
        val ivLogo = findViewById<ImageView>(R.id.iv_icon)
        request.into(ivLogo)
    }

    override fun setupToolbar(toolbar: Toolbar) {
        super.setupToolbar(toolbar)
        toolbar.title = "分享Jellow日签"
    }

    /**
     * The QR code is 48 dp, converted to pixels for the current display density.
     */
    override fun getQrSize(): Int = dip(48)

    protected override fun getLayoutResId(): Int =
        R.layout.activity_share_calendar_card

    override fun shareUrl(): String {
        return "https://m.app.example/discover"
    }

    override fun onFilesReady(shareType: Int, compressedImgUrl: String, originalImgUrl: String) {
        (shareHelper as CalendarCardShareHelper).prepareShare(shareType, calendarCard!!, null, compressedImgUrl, originalImgUrl)
    }

    override fun createShareHelper(): PlatformShareHelper<out ClientItem> {
        return CalendarCardShareHelper(this@ShareCalendarCardActivity as Activity)
    }

    override fun shouldShortenUrl(): Boolean = false
}
