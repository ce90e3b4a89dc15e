/*
 * Payload carrying one active flag, created through build, with no other state or behaviour.
 */
package com.weltatix.jike.hybrid;

import androidx.annotation.Keep;

@Keep
public class HybridPayloadActive {
    public boolean active;

    public static HybridPayloadActive build(boolean active) {
        HybridPayloadActive hybridPayloadVisible = new HybridPayloadActive();
        hybridPayloadVisible.active = active;
        return hybridPayloadVisible;
    }
}
