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
import com.weltatix.jike.ui.activity.RgActivity

/**
 * 从地图中选择地点
 */
class LocationPickerHandler(host: HybridBridge) : HybridHandler(host) {
    override fun handleAction(action: HybridAction) {
        ServiceHub.handlerService.execute {
            ServiceHub.permissionService
                    .request(host.context() as Activity, *PermissionUtil.LOC_PERMISSIONS)
                    .e { granted ->
                        if (granted) {
                            val helper = IntentResultHelper(host.context() as RgActivity)
                            helper.requestResult(Intent(host.context(), SearchPoiActivity::class.java))
                                    .d { bundle: Bundle ->
                                        val poi = bundle.getParcelable<Poi>("lbsPoi") ?: Poi.NONE
                                        host.dispatchAction(HybridAction.resolveSuccessPayload(action.callbackType(), poi, action.callbackContext()))
                                    }
                        }
                    }
        }
    }
}
