/*
 * Message object passed over the hybrid bridge, carrying a type, a payload, an error flag,
 * optional meta and a callback descriptor. The static factories build either success actions,
 * which wrap a bare result in HybridPayloadResolve, or error actions, whose payload is a
 * HybridError. Both kinds get a HybridCallback built from the caller's context object.
 */
package com.weltatix.jike.hybrid;

import androidx.annotation.Keep;

@Keep
public class HybridAction {
    public String type;
    /**
     * Defaults to an empty Object, so isValid passes when no payload is set; resolveSuccessPayload
     * may still overwrite it with null.
     */
    public Object payload = new Object();
    public Boolean error;
    protected HybridCallback callback;
    public Object meta;

    public static HybridAction resolveSuccessResult(String type, Object callbackContext) {
        return resolveSuccessResult(type, null, callbackContext);
    }

    public static HybridAction resolveSuccessResult(String type, Object result, Object callbackContext) {
        return resolveSuccessPayload(type, HybridPayloadResolve.withResult(result), callbackContext);
    }

    public static HybridAction resolveSuccessPayload(String type, Object payload, Object callbackContext) {
        HybridAction action = new HybridAction();
        action.type = type;
        action.payload = payload;
        action.callback = HybridCallback.withContext(callbackContext);
        return action;
    }

    public static HybridAction resolveError(String type, HybridError error, Object callbackContext) {
        HybridAction action = new HybridAction();
        action.type = type;
        // A null error keeps the default empty payload, so the action still passes isValid while
        // error is true.
        if (error != null) action.payload = error;
        action.error = true;
        action.callback = HybridCallback.withContext(callbackContext);
        return action;
    }

    public boolean isValid() {
        return type != null && payload != null;
    }

    public String callbackType() {
        return callback == null ? null : callback.actionType;
    }

    public Object callbackContext() {
        return callback == null ? null : callback.context;
    }

    /**
     * The factories never set callback.actionType, so actions they build report false here unless
     * it is assigned afterwards.
     */
    public boolean hasCallback() {
        return callback != null && callback.isValid();
    }
}
