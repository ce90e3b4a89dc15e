/*
 * Rx consumer that fails the stream with IllegalStateException when the emitted Boolean is false.
 * A true value passes silently.
 */
package com.weltatix.jike.global

import com.weltatix.jike.core.util.PermissionUtil
import io.reactivex.functions.Consumer

object PermissionChecker : Consumer<Any> {
    override fun accept(t: Any) {
        requirePermission(t as Boolean)
    }

    private fun requirePermission(granted: Boolean) {
        if (!granted) {
            throw (IllegalStateException("no permission ${PermissionUtil.cameraStoragePermissions}"))
        }
    }
}
