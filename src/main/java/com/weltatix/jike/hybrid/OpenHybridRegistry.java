/*
 * Registers the two open-platform handlers on a bridge under the module name JikeOpenHybrid, each
 * built with that bridge, separately from registerJikeHandlers.
 */
package com.weltatix.jike.hybrid;

import com.weltatix.jike.business.web.hybrid.open.OpenActionHandler;
import com.weltatix.jike.business.web.hybrid.open.UserInfoActionHandler;

/**
 * open hybrid 路由注册
 */
public final class OpenHybridRegistry {

    public static void registerOpenHandlers(HybridBridge bridge) {
        bridge.registerHandler("jkopen_api", new OpenActionHandler(bridge), "JikeOpenHybrid");
        bridge.registerHandler("jkopen_user_info", new UserInfoActionHandler(bridge), "JikeOpenHybrid");
    }

}
