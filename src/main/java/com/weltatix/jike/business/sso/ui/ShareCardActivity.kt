/*
 * Builds a share card that shows a QR code for a URL, lays out share targets through a platform
 * share helper, and renders the card view into image files. setupContent creates the helper, whose
 * emitted action ids each trigger two snapshot captures that are saved as files and passed to the
 * subclass's onFilesReady. The QR code is built from a shortened URL unless the subclass opts out,
 * and each finished QR counts toward loadedCount. When a sticky SsoExtras event is present,
 * reaching two ready bitmaps exports the snapshot and opens the post editor with it instead of
 * showing a toast.
 */
package com.weltatix.jike.business.sso.ui

import com.weltatix.jike.helper.ImageUtil

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import butterknife.BindView
import com.weltatix.jike.business.personalupdate.create.SendingPostManager
import com.weltatix.jike.business.personalupdate.domain.SendingOriginalPost
import com.weltatix.jike.business.personalupdate.domain.SendingPicture
import com.weltatix.jike.business.sso.auth.SsoExtras
import com.weltatix.jike.business.sso.share.helper.platform.PlatformShareHelper
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.night.NightThemable
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.QrCodeHelper
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.loading.LoadingTransformer
import com.weltatix.jike.model.api.MiscApi
import com.weltatix.jike.ui.activity.ViewCacheActivity
import com.weltatix.jike.widget.animation.BitmapUtils
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.core.view.setVisibleOrInvisible
import io.belvinor.jellow.R
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

abstract class ShareCardActivity : ViewCacheActivity(), NightThemable {
    @BindView(R.id.iv_qrCode)
    lateinit var ivQRCode: ImageView
    @BindView(R.id.lay_shareItem)
    lateinit var layShareItem: ViewGroup
    @BindView(R.id.lay_snapshot)
    lateinit var laySnapshot: View
    @BindView(R.id.lay_bottom_container)
    lateinit var layBottomContainer: View

    /**
     * Assigned in setupShareHelper from createShareHelper, so it must not be read before
     * setupContent runs.
     */
    lateinit var shareHelper: PlatformShareHelper<*>
    /**
     * Set only by buildQR in loadQrCode; captureSnapshot reads it when it redraws the QR code, so
     * tailoring needs a QR code to have been built first.
     */
    private lateinit var urlNeedQrEncode: String
    /**
     * Counts onBitmapReady calls and is never reset.
     */
    private var loadedCount = 0
    private var shortcutAvailable = false

    protected abstract fun getQrSize(): Int
    protected abstract fun shareUrl(): String
    protected abstract fun createShareHelper(): PlatformShareHelper<*>

    override fun isStatusBarDarkText(): Boolean {
        return false
    }

    override fun getIconColor(): Int {
        return color(R.color.white)
    }

    /**
     * Pushes lay_container down by the status bar height so the card is not drawn under it.
     */
    override fun initStatusBarState() {
        super.initStatusBarState()

        val container = findViewById<View>(R.id.lay_container)
        StatusBarUtils.setContentTopMargin(container)
    }

    override fun setupContent() {
        setupShareHelper()
        loadQrCode()

        // Assigned after loadQrCode, so when buildQR runs synchronously its onBitmapReady call
        // sees this flag still false.
        shortcutAvailable = EventBusHelper.getStickyEvent(SsoExtras::class.java) != null
    }

    fun loadQrCode() {
        val longUrl = shareUrl()
        // Stores the encoded URL for later snapshots, draws a square white QR code of getQrSize
        // pixels and counts it as one ready bitmap.
        val buildQR: (String) -> Unit = {
            urlNeedQrEncode = it
            val size = getQrSize()
            ivQRCode.setImageBitmap(QrCodeHelper.createQrCodeBitmap(urlNeedQrEncode, size, size, color(R.color.white)))
            onBitmapReady()
        }

        val needShortenUrl = shouldShortenUrl()
        if (needShortenUrl) {
            // A failed shortening request falls back to the long URL, so a QR code is still built.
            // The subscription is tied to the activity lifecycle.
            MiscApi
                    .shortenUrl(longUrl)
                    .compose(LoadingTransformer(this@ShareCardActivity, true))
                    .onErrorReturn { longUrl }
                    .doOnNext { buildQR(it) }
                    .bindLifecycle(this)
                    .subscribe()
        } else {
            // shareUrl is called a second time here rather than reusing longUrl, so any side
            // effects it has run twice.
            buildQR(shareUrl())
        }
    }

    /**
     * Subclasses return false to encode shareUrl directly, which builds the QR code synchronously.
     */
    protected open fun shouldShortenUrl(): Boolean {
        return true
    }

    private fun setupShareHelper() {
        shareHelper = createShareHelper()
        shareHelper.layoutItems(layShareItem)

        animateBottomContainer()

        // 分享时需要将快照生成图片
        shareHelper
                .listenerObs()
                .flatMap { listenerObs(it) }
                .bindLifecycle(this)
                .subscribe()
    }

    private fun animateBottomContainer() {
        // Posted so the view is measured. Setting translationY to its own height starts it just
        // below its laid-out place, and it then slides up over 300 ms.
        layBottomContainer.post {
            with(layBottomContainer) {
                // 初始位置在下方，隐藏
                translationY = height.toFloat()
                animate()
                        .translationY(0f)
                        .setDuration(300)
                        .setInterpolator(AccelerateDecelerateInterpolator())
                        .start()
            }
        }

    }

    /**
     * Both bitmaps are captured when this method is called, not when the stream is subscribed. The
     * first path is the tailored snapshot and the second is the full-size one. The save action
     * also copies a full snapshot to the gallery before onFilesReady runs.
     */
    protected fun listenerObs(action: Int): Observable<List<String>> {
        // 压缩图和原图
        return ImageUtil.saveBitmapAsFile(captureSnapshot(true))

                .zipWith(ImageUtil.saveBitmapAsFile(captureSnapshot(false)),
                        BiFunction { compressedImg, originalImg -> listOf(compressedImg.absolutePath, originalImg.absolutePath) })
                .filter { it.size == 2 }
                .doOnNext {
                    // 保存到相册
                    if (action == R.string.save) exportSnapshotFile(false)

                    onFilesReady(action, it[0], it[1])
                }
    }

    protected abstract fun onFilesReady(action: Int, compressedPath: String, originalPath: String)

    /**
     * Tailoring applies only when the longer side exceeds 960. For a 1080x1920 view the ratio is
     * 960/1920 = 0.5, giving 540x960. For a 1200x800 view the ratio is 0.8, giving 960x640.
     * Otherwise the bitmap has the view's own size.
     */
    fun captureSnapshot(tailoring: Boolean): Bitmap {
        val w = laySnapshot.width
        val h = laySnapshot.height
        val bitmap = BitmapUtils.createBitmap(w, h) as Bitmap
        val canvas = Canvas(bitmap)

        val needTailoring = tailoring && maxOf(w, h) > 960
        if (needTailoring) {
            // 去掉二维码
            ivQRCode.setVisibleOrInvisible { false }
            // The QR view is hidden for this draw, so the scaled bitmap holds no QR code. A new
            // one is drawn later at the scaled size.
            laySnapshot.draw(canvas)

            ivQRCode.setVisibleOrInvisible { true }

            var width: Int
            var height: Int
            val widthRatio: Float
            if (w > h) {
                // 横图
                widthRatio = 960f / w
                width = 960
                height = (h * widthRatio).toInt()
            } else {
                widthRatio = 960f / h
                width = (w * widthRatio).toInt()
                height = 960
            }
            // The QR size and its offset are both scaled by the same ratio, so the code keeps its
            // relative place and size.
            val newQRSize = getQrSize() * widthRatio

            // 重新绘制裁剪后的快照
            val cropBmp = BitmapUtils.scaleBitmap(bitmap, width, height) as Bitmap
            // The full-size bitmap is no longer needed once scaled, and the canvas is pointed at
            // the scaled copy.
            bitmap.recycle()
            canvas.setBitmap(cropBmp)

            val qrCodeBmp = QrCodeHelper.createQrCodeBitmap(urlNeedQrEncode, newQRSize.toInt(), newQRSize.toInt(), color(R.color.white))
            // If no QR bitmap is produced, the scaled snapshot is returned without a QR code.
            if (qrCodeBmp != null) {
                val paint = Paint()
                paint.isAntiAlias = true
                val xy = IntArray(2)
                val cropXY = IntArray(2)
                laySnapshot.getLocationOnScreen(xy)
                ivQRCode.getLocationOnScreen(cropXY)
                // The QR position is its screen offset from laySnapshot, times the ratio, rounded
                // down to whole pixels.
                canvas.drawBitmap(qrCodeBmp, ((cropXY[0] - xy[0]) * widthRatio).toInt().toFloat(),
                        ((cropXY[1] - xy[1]) * widthRatio).toInt().toFloat(), paint)
                qrCodeBmp.recycle()
            }
            return cropBmp
        } else {
            // Draws the view as shown, QR code included, at full size.
            laySnapshot.draw(canvas)
            return bitmap
        }
    }

    // Saves the full snapshot, copies it to the gallery and handles the resulting path
    private fun exportSnapshotFile(withQrCode: Boolean) {
        // withQrCode is passed through to ImageUtil.saveImage, and the resulting file path goes to
        // handleSavedPath.
        ImageUtil.saveBitmapAsFile(captureSnapshot(false))
                .flatMap { ImageUtil.saveImage(it, withQrCode) }
                .doOnNext {
                    handleSavedPath(it.absolutePath)
                }
                .bindLifecycle(this)
                .subscribe()
    }

    private fun handleSavedPath(filePath: String) {
        // In shortcut mode, the saved image becomes the single picture of a new post, the editor
        // opens and this screen closes.
        if (shortcutAvailable) {
            // from shortcut, do share directly
            ServiceHub.statService.track(ClientItem(), "shortcut_share_card")
            val picture = SendingPicture(1).apply { add(listOf(filePath)) }
            val post = SendingOriginalPost(null, null, picture)
            SendingPostManager.openEditor(ServiceHub.application, post)
            finish()
        } else {
            // Outside shortcut mode, saving only shows a toast.
            Toaster.showText("保存成功")
        }
    }

    protected fun onBitmapReady() {
        loadedCount++
        if (shortcutAvailable && loadedCount >= 2) {
            exportSnapshot(true)
        }
    }

    /**
     * Subclasses may override to change how the export is started. The default saves through
     * exportSnapshotFile.
     */
    protected open fun exportSnapshot(withQrCode: Boolean) {
        exportSnapshotFile(withQrCode)
    }

    companion object {
    }
}
