/*
 * Registers the app's native handlers on a HybridBridge, mapping each action type string to a new
 * handler instance under the module name JikeHybrid. Every handler is constructed with the same
 * bridge, so each one holds the bridge it was registered on. Nothing is cached: each call creates
 * fresh handler instances, and how a repeated action type or a second call is treated depends on
 * the bridge's registerHandler.
 */
package com.weltatix.jike.hybrid;

import com.weltatix.jike.business.web.hybrid.handler.AlertHandler;
import com.weltatix.jike.business.web.hybrid.handler.AppCheckHandler;
import com.weltatix.jike.business.web.hybrid.handler.ConfigUpdateHandler;
import com.weltatix.jike.business.web.hybrid.handler.FetchHandler;
import com.weltatix.jike.business.web.hybrid.handler.GuideHandler;
import com.weltatix.jike.business.web.hybrid.handler.KeepAwakeHandler;
import com.weltatix.jike.business.web.hybrid.handler.LocalServerFileHandler;
import com.weltatix.jike.business.web.hybrid.handler.LocationPickerHandler;
import com.weltatix.jike.business.web.hybrid.handler.LogHandler;
import com.weltatix.jike.business.web.hybrid.handler.LoginHandler;
import com.weltatix.jike.business.web.hybrid.handler.LogoutHandler;
import com.weltatix.jike.business.web.hybrid.handler.NotificationPermissionHandler;
import com.weltatix.jike.business.web.hybrid.handler.RefreshDataHandler;
import com.weltatix.jike.business.web.hybrid.handler.RequestHeadersHandler;
import com.weltatix.jike.business.web.hybrid.handler.SaveFileHandler;
import com.weltatix.jike.business.web.hybrid.handler.ScanHandler;
import com.weltatix.jike.business.web.hybrid.handler.ShareHandler;
import com.weltatix.jike.business.web.hybrid.handler.UserInfoHandler;
import com.weltatix.jike.business.web.hybrid.handler.VibrateHandler;
import com.weltatix.jike.business.web.hybrid.handler.WebUiHandler;

public final class JikeHybridRegistry {
    /**
     * The bridge is both the registration target and the constructor argument of every handler, so
     * a null bridge fails on the first call.
     */
    public static void registerJikeHandlers(HybridBridge bridge) {
        // The first argument is the action type key the bridge routes on; renaming one here
        // changes which string reaches that handler.
        bridge.registerHandler("rg_pick_poi", new LocationPickerHandler(bridge), "JikeHybrid");
        bridge.registerHandler("rg_pick_user", new UserInfoHandler(bridge), "JikeHybrid");
        bridge.registerHandler("rg_log", new LogHandler(bridge), "JikeHybrid");
        // The camera-roll type maps to LocalServerFileHandler, and SaveFileHandler is bound to
        // rg_transfer_binary_file further down, so go by these keys rather than the class names.
        bridge.registerHandler("rg_save_file_to_camera_roll", new LocalServerFileHandler(bridge), "JikeHybrid");
        // request_headers is the only key here without the rg_ prefix, so code that assumes every
        // type carries that prefix will not match it.
        bridge.registerHandler("request_headers", new RequestHeadersHandler(bridge), "JikeHybrid");
        bridge.registerHandler("rg_native_fetch", new FetchHandler(bridge), "JikeHybrid");
        bridge.registerHandler("rg_haptic_feedback_trigger", new VibrateHandler(bridge), "JikeHybrid");
        bridge.registerHandler("rg_check_if_app_is_installed", new AppCheckHandler(bridge), "JikeHybrid");
        bridge.registerHandler("rg_share", new ShareHandler(bridge), "JikeHybrid");
        bridge.registerHandler("rg_login", new LoginHandler(bridge), "JikeHybrid");
        bridge.registerHandler("rg_refresh_data", new RefreshDataHandler(bridge), "JikeHybrid");
        bridge.registerHandler("rg_logout", new LogoutHandler(bridge), "JikeHybrid");
        bridge.registerHandler("rg_keep_awake", new KeepAwakeHandler(bridge), "JikeHybrid");
        bridge.registerHandler("rg_user_guide", new GuideHandler(bridge), "JikeHybrid");
        bridge.registerHandler("rg_webview_ui_config", new WebUiHandler(bridge), "JikeHybrid");
        bridge.registerHandler("rg_scan_qr_code", new ScanHandler(bridge), "JikeHybrid");
        bridge.registerHandler("rg_config_dynamic_hometab_pages", new ConfigUpdateHandler(bridge), "JikeHybrid");
        bridge.registerHandler("rg_alert", new AlertHandler(bridge), "JikeHybrid");
        bridge.registerHandler("rg_notification_permission", new NotificationPermissionHandler(bridge), "JikeHybrid");
        bridge.registerHandler("rg_transfer_binary_file", new SaveFileHandler(bridge), "JikeHybrid");
    }
}
