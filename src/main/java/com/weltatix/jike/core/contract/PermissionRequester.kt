package com.weltatix.jike.core.contract

import android.app.Activity
import android.content.Context
import io.reactivex.Observable

/**
 * The defaults act as if every permission were already granted.
 */
interface PermissionRequester : Component {

    /**
     * grant the permissions for the context
     */
    fun grantPermissions(context: Context, vararg permissions: String) {}

    /**
     * to request permissions from an activity with callback
     */
    fun request(activity: Activity, fallback: (() -> Unit)?, vararg permissions: String): Observable<Boolean> {
        // Emits true without showing any prompt.
        return Observable.just(true)
    }

    /**
     * to request permissions from an activity
     */
    fun request(activity: Activity, vararg permissions: String): Observable<Boolean> {
        return Observable.just(true)
    }

    /**
     * to check if already has permissions
     */
    fun hasPermissions(vararg permissions: String): Boolean {
        return true
    }

    /**
     * to request permissions from an activity and emit only when granted
     */
    fun requestAndMap(activity: Activity, vararg permissions: String): Observable<Any> {
        // Only granted results pass the filter, so if permission is denied nothing is emitted;
        // each grant is mapped to Unit.
        return request(activity, *permissions).filter { it }.map { Unit }
    }

    /**
     * PermissionRequester in a default do nothing implementation
     */
    class PermissionRequesterImpl : PermissionRequester
}
