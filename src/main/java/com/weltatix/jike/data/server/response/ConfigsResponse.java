/*
 * Carries a Configs payload on a SuccessResponse and exposes it through DataWrapper, whose data()
 * method returns the public field directly, so a null field yields null.
 */
package com.weltatix.jike.data.server.response;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.DataWrapper;
import com.weltatix.jike.core.domain.SuccessResponse;
import com.weltatix.jike.data.server.meta.configs.Configs;

@Keep
public class ConfigsResponse extends SuccessResponse implements DataWrapper<Configs> {
    public Configs data;

    @Override
    public Configs data() {
        return data;
    }
}
