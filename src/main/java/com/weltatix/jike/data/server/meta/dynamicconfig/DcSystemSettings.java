/*
 * Holds a phone-token login switch and a CDN list that starts empty.
 */
package com.weltatix.jike.data.server.meta.dynamicconfig;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class DcSystemSettings {

    public boolean enablePhoneTokenLogin;
    public List<String> cdnList = new ArrayList<>();
}
