/*
 * Callback descriptor that pairs an action type with an opaque context object; withContext fills
 * only the context, and isValid requires the action type.
 */
package com.weltatix.jike.hybrid;

import androidx.annotation.Keep;

@Keep
public class HybridCallback {
    public String actionType;
    public Object context;

    static HybridCallback withContext(Object callbackContext) {
        HybridCallback hybridCallback = new HybridCallback();
        hybridCallback.context = callbackContext;
        return hybridCallback;
    }

    public boolean isValid() {
        return actionType != null;
    }
}
