/*
 * Reads screen size, status bar height, brightness and environment flags. Each read builds fresh
 * DisplayMetrics, so the values follow rotation. contentHeight subtracts BarUtil's title bar from
 * the full physical height, while visibleHeight subtracts the status bar from the app-usable
 * height. The environment flags come from ServiceHub.storeService.
 */
package com.weltatix.jike.core.util

import android.content.Context
import android.graphics.Rect
import android.util.DisplayMetrics
import android.view.WindowManager
import com.weltatix.jike.core.Global
import com.weltatix.jike.core.ServiceHub
import io.belvinor.android.sdk.attr.dip

object DisplayUtil {

    /**
     * getMetrics gives the area the app may use, which can leave out system decorations such as
     * the navigation bar. realDisplayMetrics below uses getRealMetrics for the whole display.
     */
    private val displayMetrics: DisplayMetrics
        get() {
            val wm = Global.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val displayMetrics = DisplayMetrics()
            wm.defaultDisplay.getMetrics(displayMetrics)
            return displayMetrics
        }

    private val realDisplayMetrics: DisplayMetrics
        get() {
            val wm = Global.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val displayMetrics = DisplayMetrics()
            wm.defaultDisplay.getRealMetrics(displayMetrics)
            return displayMetrics
        }

    @JvmStatic
    val screenWidth: Int
        get() = displayMetrics.widthPixels

    @JvmStatic
    val screenHeight: Int
        get() = displayMetrics.heightPixels

    @JvmStatic
    val realScreenHeight: Int
        get() = realDisplayMetrics.heightPixels

    @JvmStatic
    val contentHeight: Int
        get() = realScreenHeight - BarUtil.titleBarHeight

    @JvmStatic
    val visibleHeight: Int
        get() = screenHeight - statusBarHeight

    @JvmStatic
    val statusBarHeight: Int
        get() {
            val resourceId = Global.context.resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (resourceId > 0) {
                ResUtil.getDimensionPixelSize(resourceId)
            } else 0
        }

    @JvmStatic
    val isBetaUser: Boolean
        get() = ServiceHub.storeService.getOrDefault("beta_user", false)

    @JvmStatic
    val isBetaEnv: Boolean
        get() = env.contains("beta")

    @JvmStatic
    val env: String
        get() = ServiceHub.storeService.getOrDefault("env", "prod")

    // 获取屏幕的亮度
    @JvmStatic
    val screenBrightness: Float
        get() {
            var brightness = android.provider.Settings.System.getInt(
                    Global.context.contentResolver,
                    android.provider.Settings.System.SCREEN_BRIGHTNESS,
                    -1 // 作为获取不到参数默认值返回
            )
            // In automatic mode the stored level is replaced by the midpoint 127, giving about
            // 0.498. A manual level of 204 gives 0.8, and otherwise a missing setting gives -1.
            if (SystemUtil.isAutoBrightness) {
                brightness = 127
            }
            return if (brightness == -1) {
                -1f
            } else brightness.toFloat() / 255
        }

    @JvmStatic
    fun isRectVisible(rect: Rect): Boolean {
        // True when the rect overlaps the screen at all. A rect starting at left 1080 on a 1080 px
        // wide screen is not visible.
        return rect.left < screenWidth
                && rect.top < screenHeight
                && rect.right > 0
                && rect.bottom > 0
    }

    @JvmStatic
    val actionBarSize by lazy(LazyThreadSafetyMode.NONE) {
        ServiceHub.application.dip(56f)
    }
}
