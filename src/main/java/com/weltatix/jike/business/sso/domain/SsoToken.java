/*
 * Describes a sign-on result: the platform key, plus an optional open id, access token and untyped
 * user info object, all public and mutable.
 */
package com.weltatix.jike.business.sso.domain;

import androidx.annotation.Keep;

@Keep
public class SsoToken {
    // sso platform
    public String platform;

    public String openId;

    public Object userInfo;

    public String accessToken;


    public SsoToken(String platform) {
        this.platform = platform;
    }

    /**
     * Delegates to the one-argument constructor so platform is set first; userInfo stays null
     * here.
     */
    public SsoToken(String platform, String openId, String accessToken) {
        this(platform);
        this.openId = openId;
        this.accessToken = accessToken;
    }

    /**
     * Maps the platform key to a display label, for example "qq" gives "QQ". Any other key throws
     * IllegalStateException, and a null platform throws NullPointerException from the string
     * switch.
     */
    public String text() {
        switch (platform) {
            case "wechat":
                return "微信";
            case "weibo":
                return "微博";
            case "qq":
                return "QQ";
            default:
                throw new IllegalStateException("text only support for third party");
        }
    }
}
