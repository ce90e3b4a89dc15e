/*
 * A recommended user extended with contact-book and Weibo details; its transient flags are left
 * out of serialization.
 */
package com.weltatix.jike.data.server.meta.finduser;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.weltatix.jike.data.server.meta.recommend.item.RecommendUser;

@Keep
public class FindUser extends RecommendUser {

    /**
     * 可能认识
     */
    public transient boolean mayKnown;

    public String phoneNumberRaw;
    public String contactName;
    public transient boolean tracked;
    public String weiboUserScreenName;

    /**
     * 已经显示给用户
     */
    public boolean displayed;

    /**
     * Falls back to the raw phone number when the contact name is null or empty, so a contact
     * saved without a name still shows something.
     */
    public String getContactName() {
        return TextUtils.isEmpty(contactName) ? phoneNumberRaw : contactName;
    }
}
