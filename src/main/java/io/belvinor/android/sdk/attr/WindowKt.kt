/*
 * Adjusts the activity window so content extends into short-edge cutouts, and toggles
 * FLAG_NOT_TOUCHABLE to block touches until enableTouch clears it.
 */
package io.belvinor.android.sdk.attr

import android.app.Activity
import android.os.Build
import android.view.WindowManager.LayoutParams
import androidx.appcompat.app.AppCompatActivity

fun AppCompatActivity.fullscreenCutout() {
    // The cutout mode exists only from API 28, so older versions skip it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        window.attributes.layoutInDisplayCutoutMode =
            LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    }
}

fun Activity.disableTouch() {
    window.setFlags(
        LayoutParams.FLAG_NOT_TOUCHABLE,
        LayoutParams.FLAG_NOT_TOUCHABLE
    )
}

fun Activity.enableTouch() {
    window.clearFlags(LayoutParams.FLAG_NOT_TOUCHABLE)
}
