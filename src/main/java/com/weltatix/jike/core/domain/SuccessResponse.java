package com.weltatix.jike.core.domain;

import androidx.annotation.Keep;

/**
 * A server response that came back without an error.
 */
@Keep
public class SuccessResponse extends ServerResponse {
    /**
     * Text the app shows as a toast for this success, if any.
     */
    public String toast;

    public String getToast() {
        return toast;
    }
}
