/*
 * Runs the scanner's album path against a real decode. A QR picture is drawn into a PNG in the
 * cache, and the decode screen is opened as the scanner's album button opens it. Its picture pick
 * is then answered with that file, and its result is forwarded back to the scanner. setUp logs in,
 * grants the camera and storage permissions and sets the device's free memory before any screen
 * opens. Native graphics mode makes bitmap pixels and PNG encoding behave as on a device.
 */
package com.weltatix.jike.business.scan

import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.weltatix.jike.core.util.PermissionUtil
import com.weltatix.jike.testing.AppTest
import io.belvinor.jellow.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Scanning a code from a picture of the album (ScanActivity → SelectImageDecodeActivity). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class ScanScreensTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        loginAs()
        shadowOf(app).grantPermissions(*PermissionUtil.cameraStoragePermissions)
        // the device's free memory, which the decoder checks before it decodes
        val activityManager = app.getSystemService(ActivityManager::class.java)
        // 1L shl 30 is 1,073,741,824 bytes, one gibibyte.
        shadowOf(activityManager).setMemoryInfo(ActivityManager.MemoryInfo().apply { availMem = 1L shl 30 })
    }

    /** A PNG showing the QR code of [text], or a blank one. */
    private fun picture(text: String?): String {
        // The picture is white except for the code's dark modules; with a null text it stays all
        // white and holds no code.
        val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        if (text != null) {
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
            for (y in 0 until 300) for (x in 0 until 300) if (matrix[x, y]) bitmap.setPixel(x, y, Color.BLACK)
        }
        // Kotlin's hashCode on a null String is 0, so the blank picture is saved as 0.png; each
        // text gets its own file as long as the hashes differ.
        val file = File(app.cacheDir, "${text.hashCode()}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    /** Opens the decode screen as ScanActivity's album button does and answers its picture pick. */
    private fun decode(path: String, request: Intent): Activity {
        val decoder = open(request)
        // The decode screen asks for a picture with startActivityForResult. Peeking waits for that
        // request without consuming it, and the next line takes it so the reply can be matched to
        // it.
        waitFor { shadowOf(decoder).peekNextStartedActivityForResult() != null }
        val pick = shadowOf(decoder).nextStartedActivityForResult.intent
        // The reply carries the chosen file path in the mediaPickList string list, as a picker's
        // result would.
        shadowOf(decoder).receiveResult(pick, Activity.RESULT_OK, Intent().putStringArrayListExtra("mediaPickList", arrayListOf(path)))
        return decoder
    }

    /** Taps the album button of the scanner; the decode screen's intent. */
    private fun album(scan: Activity): Intent {
        touch(scan.findViewById(R.id.tvToolbarAction))
        return shadowOf(scan).nextStartedActivityForResult.intent
    }

    @Test
    fun codeOfAnAlbumPictureIsReturnedToTheScanner() {
        val scan = open(Intent(app, ScanActivity::class.java).putExtra("tag", true))
        val request = album(scan)
        val decoder = decode(picture("jike://page.jk/topic/5a1b"), request)
        waitFor { decoder.isFinishing }
        // The shadow does not pass results between screens by itself, so the decoder's result code
        // and intent are handed to the scanner under the request that started the decoder.
        shadowOf(scan).receiveResult(request, shadowOf(decoder).resultCode, shadowOf(decoder).resultIntent)
        assertEquals("jike://page.jk/topic/5a1b", shadowOf(scan).resultIntent.getStringExtra("data"))
        assertEquals(true, scan.isFinishing)
    }

    @Test
    fun pictureWithoutCodeIsReportedAsNoCode() {
        val scan = open(Intent(app, ScanActivity::class.java))
        val decoder = decode(picture(null), album(scan))
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message) != null }
        assertEquals("未识别二维码", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        // The decoder stays open with the dialog instead of returning an empty result.
        assertEquals(false, decoder.isFinishing)
    }
}
