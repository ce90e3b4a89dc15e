/*
 * Pairs an SsoToken with a nonce string, both set by the constructor and left public and mutable.
 */
package com.weltatix.jike.business.sso.auth;

import com.weltatix.jike.business.sso.domain.SsoToken;

public class SsoAuthInfo {

    public SsoAuthInfo(SsoToken token, String nonce) {
        this.token = token;
        this.nonce = nonce;
    }

    public SsoToken token;
    public String nonce;
}
