/*
 * Success payload wrapper holding one arbitrary result, which HybridAction.resolveSuccessResult
 * builds around its result argument, including null.
 */
package com.weltatix.jike.hybrid;

import androidx.annotation.Keep;

@Keep
public class HybridPayloadResolve {
    public Object result;

    public static HybridPayloadResolve withResult(Object result) {
        HybridPayloadResolve payloadResolve = new HybridPayloadResolve();
        payloadResolve.result = result;
        return payloadResolve;
    }
}
