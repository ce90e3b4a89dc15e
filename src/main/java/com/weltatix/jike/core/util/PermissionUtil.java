/*
 * Checks runtime permissions and the overlay permission. hasPermissions combines PermissionChecker
 * with a reflective AppOpsManager.checkOp call for permissions listed in permissionOpCodes, so a
 * granted permission can still be reported as denied when its op is not allowed.
 * checkOverlayPermission asks the platform directly on Vivo devices with notifications off.
 * Otherwise it probes by adding an invisible overlay window and waiting for a focus callback. It
 * reports the result through the callback rather than a return value.
 */
package com.weltatix.jike.core.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.weltatix.jike.core.ServiceHub;
import com.weltatix.jike.core.function.ActionCallback;
import com.weltatix.jike.core.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.joor.Reflect;
import org.joor.ReflectException;

public class PermissionUtil {

    /**
     * Values passed as the op argument of checkOp. Only permissions listed here get the AppOps
     * check.
     */
    private static final Map<String, Integer> permissionOpCodes;
    /**
     * Labels returned by getPermissionDescription; a permission that is not listed gives null.
     */
    private static final Map<String, String> permissionDescriptions;
    /**
     * Preset groups meant to be passed to hasPermissions as a whole.
     */
    public static final String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] cameraStoragePermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    public static final String[] contactsPermissions = new String[]{Manifest.permission.READ_CONTACTS};
    public static final String[] phoneStatePermissions = new String[]{Manifest.permission.READ_PHONE_STATE};
    static {
        permissionOpCodes = new HashMap<String, Integer>();
        permissionOpCodes.put(Manifest.permission.ACCESS_FINE_LOCATION, 1);
        permissionOpCodes.put(Manifest.permission.CAMERA, 26);
        permissionOpCodes.put(Manifest.permission.SYSTEM_ALERT_WINDOW, 24);

        permissionDescriptions = new HashMap<>();
        permissionDescriptions.put(Manifest.permission.ACCESS_FINE_LOCATION, "位置信息");
        permissionDescriptions.put(Manifest.permission.CAMERA, "相机");
        permissionDescriptions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "写入外部存储空间");
        permissionDescriptions.put(Manifest.permission.READ_EXTERNAL_STORAGE, "读取外部存储空间");
        permissionDescriptions.put(Manifest.permission.READ_CONTACTS, "获取手机通讯录");
        permissionDescriptions.put(Manifest.permission.READ_PHONE_STATE, "读取电话状态");
    }

    public static String getPermissionDescription(String permission) {
        return permissionDescriptions.get(permission);
    }

    @SuppressLint("NewApi")
    public static boolean hasPermissions(Context context, String... permissions) {
        // Starts true, so an empty permission list counts as granted.
        boolean result = true;
        for (String permission : permissions) {
            // Stops at the first permission found denied.
            if (!result) {
                break;
            }

            int checkResult;
            try {
                //检测权限状态
                checkResult = androidx.core.content.PermissionChecker.checkSelfPermission(context, permission);
                result = checkResult == PackageManager.PERMISSION_GRANTED;
            } catch (Exception e) {
                Logger.tag("JPermission").d(e.toString());
                // A failed check leaves result unchanged and moves to the next permission, so an
                // exception never denies on its own.
                continue;
            }

            // 检测具体的 AppOps 状态
            if (permissionOpCodes.containsKey(permission) && checkResult == PackageManager.PERMISSION_GRANTED) {
                Logger.tag("JPermission").info("mode from permission checker: %s %s", permission, checkResult);
                try {
                    Object appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE);
                    if (null == appOpsManager) {
                        throw new Exception("appops reflect failed");
                    }
                    int mode = Reflect.on(appOpsManager)
                            // @Nullable public int checkOp(int op, int uid, @NonNull String packageName)
                            .call("checkOp", permissionOpCodes.get(permission), Process.myUid(),
                                    context.getPackageName())
                            .get();

                    // MODE_DEFAULT is accepted as well. Example: CAMERA is granted by
                    // PermissionChecker but checkOp returns MODE_IGNORED, so result becomes false
                    // and the loop ends before the next permission.
                    result = mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_DEFAULT;
                    Logger.tag("JPermission").info("mode from app ops: %s %s", permission, mode);
                } catch (ReflectException e) {
                    // The cause may be the invoked method's InvocationTargetException, so it is
                    // unwrapped one more level to reach a SecurityException.
                    Throwable cause = e.getCause();
                    if (cause instanceof InvocationTargetException) {
                        cause = cause.getCause();
                    }
                    if (cause instanceof SecurityException) {
                        // 调用 checkOp 抛出 SecurityException
                        result = false;
                        Logger.tag("JPermission").info("result from app ops: %s %s", permission, result);
                    } else {
                        // Other reflective failures are only logged, and the PermissionChecker
                        // result stands.
                        Logger.tag("JPermission").info("permission exception %s %s", permission, cause.toString());
                    }
                } catch (Exception e) {
                    Logger.tag("JPermission").d(e.toString());
                }
            }
        }
        return result;
    }

    /**
     * 检测悬浮窗权限，必要时尝试添加一个不可见的悬浮窗来判断
     *
     * @param callback 接收检测结果
     */
    public static void checkOverlayPermission(ActionCallback<Boolean> callback) {
        // Uses the application context, so the probe window is not tied to any activity.
        Context appContext = ServiceHub.application;

        // 检测通知状态
        if (DeviceRom.isVivo() && !SystemUtil.areNotificationsEnabled()) {
            // Settings.canDrawOverlays exists from Android M. Older versions go through
            // hasPermissions, where SYSTEM_ALERT_WINDOW gets the AppOps check.
            if (AndroidVersion.isAtLeastM()) {
                callback.call(Settings.canDrawOverlays(appContext));
            } else {
                callback.call(hasPermissions(appContext, Manifest.permission.SYSTEM_ALERT_WINDOW));
            }
            return;
        }

        // test draw new alert overlay
        WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        if (null == windowManager) {
            callback.call(false);
            return;
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Zero size and not touchable, so the probe window neither shows anything nor takes input.
        params.type = SystemUtil.getOverlayWindowType();
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        params.width = 0;
        params.height = 0;
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one.
        Handler handler = new Handler();
        View view = new View(appContext) {
            @Override
            public void onWindowFocusChanged(boolean hasWindowFocus) {
                super.onWindowFocusChanged(hasWindowFocus);
                ViewUtils.removeView(windowManager, this);
                // Clears the pending 100 ms timeout so that false is not reported after true.
                handler.removeCallbacksAndMessages(null);
                // The tag records that true was already reported, so later focus changes do not
                // call the callback again.
                if (getTag() == null) {
                    setTag(new Object());
                    callback.call(true);
                }
            }
        };

        try {
            windowManager.addView(view, params);
        } catch (Exception e) {
            // A refused window reports false at once, and no timeout is scheduled.
            callback.call(false);
            return;
        }

        // If no focus change arrives within 100 ms, removeOverlay removes the view and reports
        // false.
        handler.postDelayed(() -> removeOverlay(windowManager, view, handler, callback), 100);
    }

    private static void removeOverlay(WindowManager windowManager, View view, Handler handler, ActionCallback<Boolean> callback) {
        ViewUtils.removeView(windowManager, view);
        handler.removeCallbacksAndMessages(null);
        callback.call(false);
    }
}
