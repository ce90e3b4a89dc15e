/*
 * Error payload holding a numeric code and a description; HybridAction.resolveError places it as
 * the action payload when it is not null.
 */
package com.weltatix.jike.hybrid;

import androidx.annotation.Keep;

@Keep
public class HybridError {
    public int code;
    public String description;

    public static HybridError withCodeAndDescription(int code, String desc) {
        HybridError hybridError = new HybridError();
        hybridError.code = code;
        hybridError.description = desc;
        return hybridError;
    }

}
