/*
 * Headless fragment that performs a runtime permission request and reports one result list through
 * a SingleSubject. requestPermissionsStream resets the list and the subject. On subscription it
 * records the permissions already granted and asks the system for the rest, and
 * onRequestPermissionsResult appends those answers and completes the subject. Below Android M
 * every permission counts as granted.
 */
package com.weltatix.jike.core.permission

import android.annotation.TargetApi
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.fragment.app.Fragment
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject

class RgPermissionsFragment : Fragment() {

    private val requestCode = 234

    private val grantedPermissions = arrayListOf<Permission>()
    /**
     * Replaced on every requestPermissionsStream call; the result callback completes whichever
     * subject is current.
     */
    private lateinit var permissionsSubject: SingleSubject<List<Permission>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // keep current state of fields
        retainInstance = true
    }

    fun requestPermissionsStream(vararg permissions: String): Single<List<Permission>> {
        grantedPermissions.clear()
        permissionsSubject = SingleSubject.create()
        // The check runs on subscription, not when the Single is built. For example, if A is
        // already granted and B is not, the list starts as [A granted] and only B is requested. If
        // all permissions are granted, the subject succeeds at once.
        return permissionsSubject.doOnSubscribe {
            val permissionsLeft = arrayListOf<String>()
            permissions.forEach {
                when {
                    isPermissionGranted(it) -> grantedPermissions += Permission(it, true, false)
                    else -> permissionsLeft += it
                }
            }
            when {
                permissionsLeft.isNotEmpty() -> requestPermissions(permissionsLeft.toTypedArray(), requestCode)
                else -> permissionsSubject.onSuccess(grantedPermissions)
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == this.requestCode) {
            // Pairs each grant result with its permission by position. Denied permissions are
            // added too, together with their rationale flag.
            grantResults.zip(permissions).forEach { (result, permission) ->
                grantedPermissions += Permission(
                        permission,
                        isGrantedResult(result),
                        shouldShowRequestPermissionRationale(permission))
            }
            permissionsSubject.onSuccess(grantedPermissions)
        }
    }

    private fun isPermissionGranted(permission: String): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || requireActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }

    private fun isGrantedResult(result: Int) = result == PackageManager.PERMISSION_GRANTED
}
