/*
 * A process-wide singleton that holds the current SSO token in memory and persists it under the
 * "oauth2_token" store key. getToken reads the token back from the store whenever memory holds
 * none, so a token saved in an earlier run is recovered.
 */
package com.weltatix.jike.global;

import com.weltatix.jike.business.sso.domain.SsoToken;
import com.weltatix.jike.core.ServiceHub;

public class SsoTokenManager {
    private static SsoTokenManager instance = new SsoTokenManager();
    private SsoToken token;

    private SsoTokenManager() {
    }

    public static SsoTokenManager getInstance() {
        return instance;
    }


    public void setToken(SsoToken token) {
        this.token = token;
        ServiceHub.getStoreService().put("oauth2_token", token);
    }

    public void clearToken() {
        token = null;
        ServiceHub.getStoreService().remove("oauth2_token");
    }

    public SsoToken getToken() {
        if (token == null) {
            // After clearToken the store entry is removed as well, so this read finds nothing to
            // restore.
            token = ServiceHub.getStoreService().get("oauth2_token", SsoToken.class);
        }
        return token;
    }

}
