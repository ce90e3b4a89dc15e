/*
 * Gathers device, package and process queries, plus helpers for system UI flags, view lookup and
 * keeping the screen on, mostly through Global.context. Several lookups turn a missing package,
 * setting or permission into a fallback value instead of an exception. hideSystemUi and
 * showSystemUi share a view tag that records which flags hideSystemUi added. As a result,
 * showSystemUi clears only those flags and does nothing on a view that was never hidden.
 */
package com.weltatix.jike.core.util

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.weltatix.jike.core.Global
import io.belvinor.jellow.R
import java.io.File
import java.util.concurrent.TimeUnit

object SystemUtil {

    @JvmStatic
    val availableMemory: Long
        get() {
            val activityManager = Global.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memoryInfo = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memoryInfo)
            return memoryInfo.availMem
        }

    @JvmStatic
    val overlayWindowType: Int
        get() = if (AndroidVersion.isAtLeastO()) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        }

    @JvmStatic
    val isAutoBrightness: Boolean
        get() {
            try {
                val mode = android.provider.Settings.System.getInt(Global.context.contentResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE)
                return mode == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
            } catch (e: android.provider.Settings.SettingNotFoundException) {
                // A missing brightness-mode setting is treated as manual.
                return false
            }

        }

    @JvmStatic
    fun isPackageInstalled(packageName: String): Boolean {
        val pm = Global.context.packageManager
        var info: PackageInfo? = null
        try {
            info = pm.getPackageInfo(packageName, 0)
        } catch (ignored: PackageManager.NameNotFoundException) {
        }

        // Counts as installed only when the package exists and has a non-empty versionName.
        val installed = if (info == null) {
            false
        } else if (TextUtils.isEmpty(info.versionName)) {
            false
        } else {
            true
        }
        return installed
    }

    @JvmStatic
    fun getNativeLibraryAbi(packageName: String): String {
        val pm = Global.context.packageManager
        try {
            // Takes the part of the path after the last "/lib/", so "/data/app/pkg/lib/arm64"
            // yields "arm64". A path without "/lib/" comes back whole, and an unknown package
            // gives "".
            return pm.getApplicationInfo(packageName, 0).nativeLibraryDir.split(Regex("/lib/")).lastOrNull() ?: ""
        } catch (ignored: PackageManager.NameNotFoundException) {
        }

        return ""
    }

    @JvmStatic
    fun enableComponent(context: Context, componentName: ComponentName) {
        val pm = context.packageManager
        // DONT_KILL_APP keeps the app's process alive when the setting changes.
        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
    }

    @JvmStatic
    fun isComponentEnabled(context: Context, componentName: ComponentName): Boolean {
        val pm = context.packageManager
        // Only an explicit DISABLED state counts as off; the default state counts as enabled.
        return pm.getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED

    }

    @JvmStatic
    fun killProcessDelayed(pid: Int, delay: Int = 1) {
        // delay is in seconds and defaults to 1, so the kill runs 1000 ms later on the main
        // thread.
        Handler(Looper.getMainLooper()).postDelayed(Runnable { Process.killProcess(pid) }, TimeUnit.SECONDS.toMillis(delay.toLong()))
    }

    @JvmStatic
    fun getProcessPid(context: Context, processName: String): Int {
        val myUid = Process.myUid()
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processes = am.runningAppProcesses ?: emptyList<ActivityManager.RunningAppProcessInfo>()
        // processName is appended to the package name, so ":push" matches "<package>:push". Only
        // processes with this app's uid are checked; the first match's pid is returned, otherwise
        // -1.
        processes.filter { it.uid == myUid }.filter { it.processName == context.packageName + processName }.forEach { return it.pid }
        return -1
    }

    @JvmStatic
    fun isProcessRunning(context: Context, processName: String): Boolean {
        return getProcessPid(context, processName) != -1
    }

    @JvmStatic
    fun getCurrentProcessName(context: Context): String {
        return try {
            val runningApps = ContextCompat.getSystemService(context, ActivityManager::class.java)?.runningAppProcesses
                    ?: emptyList<ActivityManager.RunningAppProcessInfo>()
            // Empty when the current pid is not listed or the query throws SecurityException.
            runningApps.firstOrNull { it.pid == Process.myPid() }?.processName ?: ""
        } catch (e: SecurityException) {
            ""
        }
    }

    @JvmStatic
    val isDebuggable: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        Global.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    val targetApi: Int by lazy(LazyThreadSafetyMode.NONE) {
        Global.context.applicationInfo.targetSdkVersion
    }

    @JvmStatic
    fun areNotificationsEnabled(): Boolean {
        return try {
            val compat = NotificationManagerCompat.from(Global.context)
            compat.areNotificationsEnabled()
        } catch (e: SecurityException) {
            // When the check throws SecurityException, notifications are assumed to be enabled.
            true
        }
    }

    @JvmStatic
    fun getUriForFile(file: File): Uri {
        return if (AndroidVersion.isAtLeastN()) {
            // From Android N a FileProvider content Uri is used. Its authority
            // "<package>.fileprovider" must match a provider the app declares.
            FileProvider.getUriForFile(Global.context, "${Global.context.packageName}.fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
    }

    /**
     * Hides the status and navigation bars, lays content out behind them, and keeps them hidden in
     * sticky immersive mode.
     */
    private const val WINDOW_FLAGS = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION


    @JvmStatic
    fun hideSystemUi(view: View) {
        //隐藏状态栏和导航栏
        val cur = view.systemUiVisibility
        // Keeps only the WINDOW_FLAGS bits not yet set. If FULLSCREEN is already on, it is left
        // out and so is not recorded.
        val to = cur.inv() and WINDOW_FLAGS
        if (to > 0) {
            //记录由这里新加上的flag
            val old = view.getTag(R.id.hide_system_ui_options) as? Int ?: 0
            // ORing with the stored value lets repeated calls accumulate every flag added here.
            view.setTag(R.id.hide_system_ui_options, old or to)
            view.systemUiVisibility = view.systemUiVisibility or to
        }
    }

    fun showSystemUi(view: View) {
        val old = view.getTag(R.id.hide_system_ui_options) as? Int ?: return
        // Clears only the recorded flags; flags set elsewhere stay as they are.
        view.systemUiVisibility = old.inv() and view.systemUiVisibility
    }

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T : View> findCachedView(rootView: View, viewId: Int): T {
        // The found view is stored as a tag on rootView under its own id, so later calls skip
        // findViewById. A missing view throws RuntimeException.
        return if (rootView.getTag(viewId) is View) {
            rootView.getTag(viewId) as T
        } else {
            val view = rootView.findViewById<View>(viewId) ?: throw RuntimeException("can not find view by id")
            rootView.setTag(viewId, view)
            view as T
        }
    }

    @JvmStatic
    fun setKeepScreenOn(context: Context, keepScreenOn: Boolean = true) {
        // Applies to the content view that ContextUtils finds for this context; keepScreenOn
        // defaults to true.
        ContextUtils.getContentView(context).keepScreenOn = keepScreenOn
    }
}
