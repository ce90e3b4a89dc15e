/*
 * Lets a web page pick a user through MentionLauncher and returns that User as the success
 * payload, or an error if picking fails.
 */
package com.weltatix.jike.business.web.hybrid.handler

import com.weltatix.jike.business.mention.MentionLauncher
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.hybrid.HybridAction
import com.weltatix.jike.hybrid.HybridBridge
import com.weltatix.jike.hybrid.HybridHandler

class UserInfoHandler(host: HybridBridge) : HybridHandler(host) {
    override fun handleAction(action: HybridAction) {
        // Picking starts from a task posted through handlerService rather than directly inside
        // handleAction.
        ServiceHub.handlerService.post {
            MentionLauncher.pickUser(host.context)
                    .doOnSuccess({ user: User ->
                        host.dispatchAction(HybridAction.resolveSuccessPayload(action.callbackType(), user, action.callbackContext()))
                    })
                    .subscribe({ }, {
                        // Success was already dispatched in doOnSuccess, so only the error path
                        // answers here.
                        host.dispatchAction(HybridAction.resolveError(action.callbackType(), null, action.callbackContext()))
                    })
        }
    }
}
