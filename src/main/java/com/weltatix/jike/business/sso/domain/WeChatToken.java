/*
 * Receives a token response through Gson, where each SerializedName maps a snake_case JSON key
 * such as access_token onto a camelCase field.
 */
package com.weltatix.jike.business.sso.domain;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class WeChatToken {
    /**
     * 接口调用凭证
     */
    @SerializedName("access_token")
    public String accessToken;

    /**
     * access_token接口调用凭证超时时间
     */
    @SerializedName("expires_in")
    public int expiresIn;

    /**
     * 用户刷新access_token
     */
    @SerializedName("refresh_token")
    public String refreshToken;

    /**
     * 授权用户唯一标识
     */
    @SerializedName("openid")
    public String openId;

    /**
     * 用户授权的作用域
     */
    public String scope;

    /**
     * Maps the JSON key unionid. The scope field needs no annotation because its name already
     * matches its key.
     */
    @SerializedName("unionid")
    public String unionId;
}
