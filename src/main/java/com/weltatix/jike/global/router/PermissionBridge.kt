/*
 * Requests runtime permissions through an RgPermissions instance and reduces the per-permission
 * results to a single Boolean. For permissions that were denied with no rationale flag, it either
 * runs the caller's fallback or shows a dialog that points the user to the app settings.
 */
package com.weltatix.jike.global.router

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PermissionRequester
import com.weltatix.jike.core.permission.PermissionRequester as RgPermissions
import com.weltatix.jike.core.toast.DialogManager
import com.weltatix.jike.core.util.PermissionUtil
import com.weltatix.jike.global.Navigator
import io.belvinor.jellow.R
import io.reactivex.Observable

class PermissionBridge : PermissionRequester {

    override fun request(activity: Activity, vararg permissions: String): Observable<Boolean> {
        return request(activity, null, *permissions)
    }

    override fun request(activity: Activity, fallback: (() -> Unit)?, vararg permissions: String): Observable<Boolean> {
        when {
            // An activity that is finishing, destroyed or not a FragmentActivity gets an immediate
            // false, and no request is made.
            activity.isFinishing -> return Observable.just(false)
            activity.isDestroyed -> return Observable.just(false)
            !(activity is FragmentActivity) -> return Observable.just(false)
        }

        return RgPermissions(activity as FragmentActivity)
                .request(*permissions)
                .map {
                    // A permission goes into toGrants only when it was denied and
                    // shouldShowRequestPermissionRationale is false. For example, if CAMERA is
                    // denied with the rationale flag true and STORAGE is denied with it false,
                    // then toGrants is [STORAGE] and the emitted value is false.
                    val toGrants = arrayListOf<String>()
                    var allGranted = true
                    it.forEach {
                        if (!it.granted) {
                            allGranted = false
                            if (!it.shouldShowRequestPermissionRationale) {
                                toGrants.add(it.name)
                            }
                        }
                    }
                    // This side effect runs inside map, on whatever thread emits the results. When
                    // a fallback is given, it replaces the settings dialog.
                    if (toGrants.isNotEmpty()) {
                        if (fallback == null) {
                            grantPermissions(activity, *toGrants.toTypedArray())
                        } else {
                            fallback()
                        }
                    }
                    allGranted
                }
                .onErrorResumeNext(Observable.just(false))
    }

    override fun hasPermissions(vararg permissions: String): Boolean {
        return PermissionUtil.hasPermissions(ServiceHub.getApplication(), *permissions)
    }

    override fun grantPermissions(context: Context, vararg permissions: String) {
        // The message has a fixed header line, then one "- " line per permission using its
        // description, then a fixed closing line. The negative button has no listener, and the
        // positive button opens this app's settings page.
        val builder = StringBuilder()
        builder.append("请在设置-应用-权限管理中开启以下权限: \n")
        for (permission in permissions) {
            builder.append("- ").append(PermissionUtil.getPermissionDescription(permission)).append("\n")
        }
        builder.append("\n否则无法正常使用该功能。")
        val dialog = DialogManager.createBuilderForContext(context)
                .setTitle(R.string.tip)
                .setMessage(builder.toString())
                .setNegativeButton(R.string.got_it, null)
                .setPositiveButton(R.string.navi_go_setting, GoToSettingsListener(context))
        DialogManager.showBuilder(dialog)
    }

    private class GoToSettingsListener constructor(private val context: Context) : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            Navigator.openAppSettingsFor(context)
        }
    }
}
