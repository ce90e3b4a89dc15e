/*
 * Sizes and colors the area under the system status bar and navigation bar, so content can draw
 * behind them while staying readable. Height helpers add the status-bar and action-bar heights
 * from DisplayUtil to pad toolbars or push content down. Color setters either write the window's
 * status bar color or tint a full-width "assist" view, identified by R.id.status_bar_assist_view,
 * that is added to the content view. Icon contrast is switched through the platform
 * light-status-bar flag and, on Flyme or MIUI, through reflection on vendor fields. The
 * RgGenericActivity overloads check the activity's own isStatusBarApplied/isStatusBarEnabled state
 * before changing anything.
 */
package com.weltatix.jike.helper

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.DeviceRom
import com.weltatix.jike.core.util.DeviceUtil
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.ui.activity.RgGenericActivity
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

object StatusBarUtils {

    /**
     * The same sum that padToolbar and setContentTopMargin use to clear both bars.
     */
    @JvmStatic
    fun getTotalBarHeight(): Int = DisplayUtil.actionBarSize + DisplayUtil.statusBarHeight

    /**
     * 获取状态栏高度
     */
    @JvmStatic
    fun getStatusBarHeight(): Int = DisplayUtil.statusBarHeight

    /**
     * Always returns 0.
     */
    @JvmStatic
    fun getZeroHeight(): Int = 0

    @JvmStatic
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun setTransparentStatusBar(activity: Activity) {
        // A window only paints statusBarColor with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
        // translucent status cleared, so both flags come before the color.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        activity.window.statusBarColor = Color.TRANSPARENT
        // Without the fullscreen layout flags the content would still start below the now
        // transparent bar.
        setLayoutFullscreen(activity.window.decorView)
    }

    @JvmStatic
    fun setLayoutFullscreen(view: View) {
        // ORs the flags into the existing value so flags set earlier survive.
        view.systemUiVisibility = view.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    @JvmStatic
    @Suppress("unused")
    fun padToolbar(toolbar: View) {
        // Grows the toolbar by the status bar height; assigning layoutParams back to itself makes
        // the view lay out again with the new height.
        toolbar.layoutParams.height = DisplayUtil.statusBarHeight + DisplayUtil.actionBarSize
        toolbar.layoutParams = toolbar.layoutParams
        // The minimum stays at the action-bar size so a collapsing parent cannot squeeze the
        // toolbar below its usable area.
        toolbar.minimumHeight = DisplayUtil.actionBarSize
        //增加padding 值，防止背景色不能显示到状态栏的位置
        toolbar.setPadding(toolbar.paddingLeft, toolbar.paddingTop + DisplayUtil.statusBarHeight, toolbar.paddingRight, toolbar.paddingBottom)
    }

    /**
     * 给 view 加上正确的 topMargin 使其不被 ToolBar/StatusBar 遮挡
     */
    @JvmStatic
    fun setContentTopMargin(view: View) {
        // Replaces the top margin instead of adding to it, so calling twice is harmless; throws if
        // the params are not MarginLayoutParams.
        val lp = view.layoutParams as ViewGroup.MarginLayoutParams
        lp.topMargin = DisplayUtil.statusBarHeight + DisplayUtil.actionBarSize
        view.layoutParams = lp
    }

    /**
     * 调整 Activity 已有 View 的位置使其不被 StatusBar 遮挡
     */
    @JvmStatic
    fun adjustContentPadding(activity: Activity) {
        // Resize mode lets the padded content shrink for the keyboard, and the keyboard starts
        // hidden.
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // Padding values come from the content view but are set on its first child, replacing that
        // child's own padding; with no child the safe call skips the step.
        val contentView = ContextUtils.getContentView(activity)
        (contentView.getChildAt(0) as ViewGroup?)?.setPadding(contentView.paddingLeft, contentView.paddingTop + DisplayUtil.statusBarHeight, contentView.paddingRight, contentView.paddingBottom)
    }

    @JvmStatic
    fun setStatusBarAssistVisible(activity: Activity, visible: Boolean) {
        // Does nothing when the assist view is absent; INVISIBLE keeps its height so the layout
        // does not shift.
        activity.findViewById<View>(R.id.status_bar_assist_view)?.also {
            it.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }
    }

    @JvmStatic
    fun updateStatusBarTextColor(activity: RgGenericActivity<*>, @ColorInt textColor: Int) {
        // Returns early when the activity has not applied its status bar handling.
        if (!activity.isStatusBarApplied()) {
            return
        }
        // 是否要修改状态栏文字颜色
        val shouldSetDarkMode = textColor != activity.color(R.color.white)
        setStatusBarDarkMode(activity, shouldSetDarkMode)
    }

    @JvmStatic
    fun setStatusBarColor(activity: RgGenericActivity<*>, @ColorInt color: Int) {
        val assistView = activity.findViewById<View>(R.id.status_bar_assist_view)
        // The window color changes only when the activity applied the status bar or disabled it;
        // the assist view, if present, is tinted in every case.
        if (activity.isStatusBarApplied() || !activity.isStatusBarEnabled()) {
            activity.window.statusBarColor = color
        }
        assistView?.setBackgroundColor(color)
    }

    //在 content 中添加状态栏填充 view，已存在时只更新颜色
    @JvmStatic
    fun setStatusBarAssistColor(activity: Activity, @ColorInt color: Int) {
        val contentView = ContextUtils.getContentView(activity)
        val assistView = contentView.findViewById<View>(R.id.status_bar_assist_view)
        // Looking up the id first keeps repeated calls from stacking several assist views.
        if (assistView != null) {
            assistView.setBackgroundColor(color)
        } else {
            contentView.addView(createStatusBarAssistView(activity, color))
        }
    }

    @JvmStatic
    private fun createStatusBarAssistView(activity: Activity, @ColorInt color: Int): View {
        val view = View(activity)
        // A full-width strip exactly one status bar tall, carrying the id the other methods search
        // for.
        view.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.statusBarHeight)
        view.id = R.id.status_bar_assist_view
        view.setBackgroundColor(color)

        return view
    }

    /**
     * 改变状态栏图标颜色，黑色图标/白色图标
     *
     * @param activity          activity
     * @param shouldSetDarkMode 是否是黑色的图标
     * @return true:设置成功，false:设置失败，不支持黑色图标
     */
    @JvmStatic
    fun setStatusBarDarkMode(activity: Activity, shouldSetDarkMode: Boolean): Boolean {
        // Ends true if any path ran; on Flyme or MIUI it is true once the ROM is detected, because
        // those helpers swallow their own errors.
        var result = false

        //android6.0的 状态栏文字修改
        if (DeviceUtil.supportsLightStatusBar()) {
            // Also adds the stable and fullscreen layout flags, so the content ends up behind the
            // status bar.
            activity.window.decorView.systemUiVisibility = activity.window.decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            if (shouldSetDarkMode) {
                activity.window.decorView.systemUiVisibility = activity.window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                // Clears only the light bit with an AND mask and leaves the other flags as they
                // are.
                activity.window.decorView.systemUiVisibility = activity.window.decorView.systemUiVisibility and
                        (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv())
            }
            result = true
        }

        // The vendor call runs on top of the platform flag rather than instead of it.
        if (DeviceRom.isFlyme) {
            result = true
            //ToDo 检查修改是否正常
            setMeizuStatusBarDarkMode(activity, shouldSetDarkMode)
        } else if (DeviceRom.isMiui) {
            result = true
            setMiuiStatusBarDarkMode(activity, shouldSetDarkMode)
        }
        return result
    }

    /**
     * 设置 NavigationBar 为黑色的
     */
    @JvmStatic
    fun setNavigationBarStyle(activity: Activity, dark: Boolean = false) {
        // The color is always black, and the light-navigation flag is cleared so the bar shows
        // light icons on it.
        activity.window.navigationBarColor = Color.BLACK
        if (DeviceUtil.supportsLightNavigationBar()) {
            activity.window.decorView.systemUiVisibility = activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
        }
    }

    /**
     * 设置导航栏透明
     *
     * @param activity The activity.
     */
    fun setTransparentNavigationBar(activity: Activity) {
        val window = activity.window
        val decorView = window.decorView
        // Plain assignment replaces every previous visibility flag, including those set by
        // setLayoutFullscreen.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.navigationBarColor = Color.TRANSPARENT
    }

    /**
     * 改变魅族状态栏字体颜色
     * @param activity
     * @param dark    是否把状态栏字体及图标颜色设置为深色
     */
    @JvmStatic
    private fun setMeizuStatusBarDarkMode(activity: Activity, dark: Boolean) {
        try {
            val lp = activity.window.attributes
            // The bit constant is static, so it is read with a null receiver; meizuFlags is read
            // from this window's own attributes.
            val darkFlag = WindowManager.LayoutParams::class.java
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val meiZuFlags = WindowManager.LayoutParams::class.java
                    .getDeclaredField("meizuFlags")
            darkFlag.isAccessible = true
            meiZuFlags.isAccessible = true
            val bit = darkFlag.getInt(null)
            var value = meiZuFlags.getInt(lp)
            if (dark) {
                // Only that one bit is set or cleared; other vendor flags in the value stay as
                // they were.
                value = value or bit
            } else {
                value = value and bit.inv()
            }
            meiZuFlags.setInt(lp, value)
            // Writing the attributes back is what makes the window apply the changed flags.
            activity.window.attributes = lp
        } catch (ignored: Exception) {
        }

    }

    /**
     * 改变小米状态栏字体颜色
     * @param activity
     * @param dark    是否把状态栏字体及图标颜色设置为深色
     */
    @JvmStatic
    @SuppressLint("PrivateApi")
    private fun setMiuiStatusBarDarkMode(activity: Activity, dark: Boolean) {
        val clazz = activity.window.javaClass
        try {
            // A static field, so the argument passed to getInt is not used for the lookup.
            val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams)
            // Both calls pass the dark-mode flag second; the first argument is that same flag to
            // turn dark text on and 0 to turn it off.
            val extraFlagField = clazz.getMethod("setExtraFlags", Integer.TYPE, Integer.TYPE)
            if (dark) {
                extraFlagField.invoke(activity.window, darkModeFlag, darkModeFlag)//状态栏透明且黑色字体
            } else {
                extraFlagField.invoke(activity.window, 0, darkModeFlag)//清除黑色字体
            }
        } catch (ignored: Exception) {

        }

    }
}
