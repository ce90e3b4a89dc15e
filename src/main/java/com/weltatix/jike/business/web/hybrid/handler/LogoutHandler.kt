/*
 * Responds to a hybrid bridge action by calling LogoutHelper.logout with the activity resolved
 * from the host's context.
 */
package com.weltatix.jike.business.web.hybrid.handler

import com.weltatix.jike.business.login.domain.LogoutHelper
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.hybrid.HybridAction
import com.weltatix.jike.hybrid.HybridBridge
import com.weltatix.jike.hybrid.HybridHandler

class LogoutHandler(host: HybridBridge) : HybridHandler(host) {

    override fun handleAction(action: HybridAction) {
        // The action's contents are ignored, so every action routed here does the same thing.
        LogoutHelper.logout(ContextUtils.getActivity(host.context))
    }

}
