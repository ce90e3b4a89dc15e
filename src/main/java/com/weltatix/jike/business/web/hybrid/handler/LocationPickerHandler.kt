/*
 * Lets a web page pick a place: once location permission is granted it opens SearchPoiActivity and
 * resolves the action with the chosen Poi. The work is posted through handlerService, and each
 * step runs inside the subscriber of the step before it.
 */
package com.weltatix.jike.business.web.hybrid.handler

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.weltatix.jike.business.lbs.ui.SearchPoiActivity
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.transfer.IntentResultHelper
import com.weltatix.jike.core.util.PermissionUtil
import com.weltatix.jike.data.server.meta.Poi
import com.weltatix.jike.hybrid.HybridAction
import com.weltatix.jike.hybrid.HybridBridge
import com.weltatix.jike.hybrid.HybridHandler
import androidx.fragment.app.FragmentActivity

/**
 * 从地图中选择地点
 */
class LocationPickerHandler(host: HybridBridge) : HybridHandler(host) {
    override fun handleAction(action: HybridAction) {
        ServiceHub.handlerService.post {
            // host.context must be an Activity here and a FragmentActivity below, or the casts
            // throw.
            ServiceHub.permissionService
                    .request(host.context as Activity, *PermissionUtil.locationPermissions)
                    .subscribe { granted ->
                        if (granted) {
                            val helper = IntentResultHelper(host.context as FragmentActivity)
                            // The picked place comes back in the result bundle under "lbsPoi"; a
                            // bundle without it still resolves as success, carrying Poi.NONE.
                            helper.requestResult(Intent(host.context, SearchPoiActivity::class.java))
                                    .subscribe { bundle: Bundle ->
                                        val poi = bundle.getParcelable<Poi>("lbsPoi") ?: Poi.NONE
                                        host.dispatchAction(HybridAction.resolveSuccessPayload(action.callbackType(), poi, action.callbackContext()))
                                    }
                        }
                    }
        }
    }
}
