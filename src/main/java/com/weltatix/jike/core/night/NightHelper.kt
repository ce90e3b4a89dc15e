/*
 * Holds the app-wide night-mode setting and applies it to AppCompat and to view trees. The setting
 * is loaded once from storeService under "night_mode" and then kept in memory, so every write goes
 * through setNightMode to keep the cache and the store in step. resetNightIfExpired clears a night
 * setting that was saved on an earlier day once it is daytime. refreshViewTree and
 * animateNightTransition are view-side helpers for redrawing after a change.
 */
package com.weltatix.jike.core.night

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.weltatix.jike.core.ServiceHub
import android.animation.AnimatorListenerAdapter
import com.weltatix.jike.core.util.DateFormatUtils
import io.belvinor.android.sdk.core.view.takeScreenshot

object NightHelper {

    /**
     * settingTimeMills records when the mode was chosen and defaults to the time of construction.
     */
    @Keep
    private class Night @JvmOverloads constructor(
            var isNight: Boolean,
            var settingTimeMills: Long = System.currentTimeMillis()
    )

    private var nightState: Night? = null

    // 首次读取时从存储中加载夜间设置
    private val night: Night
        get() {
            var night = nightState
            if (night == null) {
                // When nothing is stored, a day-mode default with time 0 is cached but not written
                // back.
                night = ServiceHub.storeService.get("night_mode", Night::class.java) ?: Night(false, 0L)
                nightState = night
            }
            return night
        }

    /**
     * A NightThemable context always gets false, whatever the stored setting.
     */
    @JvmStatic
    fun isNightMode(context: Context): Boolean {
        // 使用白天主题的 View 不需要跟随设置主动刷新
        return context !is NightThemable && night.isNight
    }

    @JvmStatic
    fun setNightMode(isNight: Boolean) {
        // The cache is replaced before the store write, so later reads see the new value without
        // reloading.
        nightState = Night(isNight)
        ServiceHub.storeService.put("night_mode", nightState)
        applyDefaultNightMode(isNight)
    }

    @JvmStatic
    fun setActivityNightMode(isNight: Boolean, activity: AppCompatActivity) {
        // Overrides only this activity and is not persisted.
        activity.delegate.setLocalNightMode(if (isNight) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)
    }

    @JvmStatic
    fun applyDefaultNightMode(isNight: Boolean) {
        AppCompatDelegate.setDefaultNightMode(if (isNight) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)
    }

    @JvmStatic
    fun resetNightIfExpired() {
        // Example: night mode saved on an earlier day is reset once isDaytime accepts the current
        // time. Night mode saved today is kept at any hour.
        if (night.isNight && !DateFormatUtils.isSameDay(night.settingTimeMills)
                && DateFormatUtils.isDaytime(System.currentTimeMillis())) {
            setNightMode(false)
        }
    }

    /**
     * Walks the tree depth first, refreshing each parent before its children.
     */
    @JvmStatic
    fun refreshViewTree(view: View) {
        // 先自己刷新
        (view as? NightBackgroundView)?.refreshNightTheme()

        // 遍历子 View
        if (view is ViewGroup) {
            for (index in 0 until view.childCount) {
                refreshViewTree(view.getChildAt(index))
            }
        }
    }

    @JvmStatic
    fun animateNightTransition(activity: Activity) {
        // The screenshot shows the window as it is now and is laid over it, then faded from alpha
        // 1 to 0, so the old look dissolves into whatever is drawn beneath. Nothing happens if no
        // screenshot is returned or the decor view is not a ViewGroup.
        activity.window.decorView.let { decorView ->
            decorView.takeScreenshot()?.let { screenshot ->
                if (decorView is ViewGroup) {
                    val floatingView = View(activity)
                    floatingView.background = BitmapDrawable(activity.resources, screenshot)
                    val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    decorView.addView(floatingView, params)
                    val animator = ObjectAnimator.ofFloat(floatingView, "alpha", 1f, 0f)
                    animator.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            // The overlay is removed and its bitmap recycled only when the
                            // animation ends.
                            decorView.removeView(floatingView)
                            screenshot.recycle()
                        }
                    })
                    animator.start()
                }
            }
        }
    }
}
