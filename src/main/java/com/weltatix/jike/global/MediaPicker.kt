/*
 * Opens the media picker screen only after storage permission is granted, and returns its result
 * as an Rx Maybe of a Bundle. pickMedia takes the first answer from the permission request, fails
 * the chain on a denial, and then starts the picker through IntentResultHelper.
 */
package com.weltatix.jike.global

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.weltatix.jike.business.picture.model.PictureChoice
import com.weltatix.jike.business.picture.ui.MediaPickActivity
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.transfer.IntentResultHelper
import com.weltatix.jike.core.util.PermissionUtil
import io.reactivex.Maybe
import io.reactivex.functions.Consumer

object MediaPicker {
    fun pickMedia(activity: Activity, option: PictureChoice): Maybe<Bundle> {
        return ServiceHub.getPermissionService()
            .request(activity, *PermissionUtil.storagePermissions)
            .firstElement()
            .doOnSuccess(PermissionChecker)
            .flatMap { startMediaPick(activity, option) }
    }

    /**
     * Throwing inside doOnSuccess turns a denial into an error of the returned Maybe, so
     * startMediaPick never runs.
     */
    private object PermissionChecker : Consumer<Boolean> {
        override fun accept(
            isGranted: Boolean
        ) {
            if (!isGranted) {
                throw IllegalStateException("no permission " + PermissionUtil.storagePermissions)
            }
        }
    }

    private fun startMediaPick(context: Context, option: PictureChoice): Maybe<Bundle> {
        // An Activity that is not a FragmentActivity gets an error Maybe instead of a launch.
        if (context !is FragmentActivity) {
            return Maybe.error(IllegalArgumentException("context must be FragmentActivity!"))
        }
        val intent = Intent(context, MediaPickActivity::class.java)
            .putExtra("mediaPickOption", option)
        // The option travels under the mediaPickOption extra, and the picker's result Bundle comes
        // back through IntentResultHelper.
        return IntentResultHelper(context).requestResult(intent)
    }
}
