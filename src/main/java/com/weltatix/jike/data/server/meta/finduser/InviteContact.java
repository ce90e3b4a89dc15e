/*
 * A phone contact to invite, identified and labelled by its raw phone number.
 */
package com.weltatix.jike.data.server.meta.finduser;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.weltatix.jike.data.client.ClientItem;

@Keep
public class InviteContact extends ClientItem {

    public String phoneNumberRaw;
    public String contactName;

    /**
     * The raw phone number is the item id, so two contacts with the same number share one id.
     */
    @Override
    public String id() {
        return phoneNumberRaw;
    }

    public String getContactName() {
        return TextUtils.isEmpty(contactName) ? phoneNumberRaw : contactName;
    }
}
