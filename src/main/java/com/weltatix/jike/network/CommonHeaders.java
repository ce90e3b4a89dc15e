/*
 * Builds a fixed set of request headers once, when the class loads, describing the OS, app
 * version, device, screen size, install channel and device id. Values that can contain arbitrary
 * text, namely manufacturer, model and market, go through encodeHeaderValue first. getHeaders
 * returns the shared map itself, so a change made by one caller is seen by every later caller.
 */
package com.weltatix.jike.network;

import android.os.Build;

import com.weltatix.jike.core.util.DisplayUtil;
import com.weltatix.jike.helper.DeviceIds;
import com.weltatix.jike.helper.InstallSource;
import com.weltatix.jike.network.dns.OkHttpHelper;

import java.util.HashMap;
import java.util.Map;

public class CommonHeaders {
    private static Map<String, String> headers = new HashMap<>();

    static {
        headers.put("OS", "android");
        headers.put("OS-Version", String.valueOf(Build.VERSION.SDK_INT));
        headers.put("App-Version", "8.0.0");
        headers.put("App-BuildNo", String.valueOf(871));
        headers.put("Manufacturer", OkHttpHelper.encodeHeaderValue(Build.MANUFACTURER));
        headers.put("Model", OkHttpHelper.encodeHeaderValue(Build.MODEL));
        // Written as width x height, so a 1080 by 2340 screen gives "1080x2340".
        headers.put("Resolution", String.format("%sx%s", DisplayUtil.getScreenWidth(), DisplayUtil.getScreenHeight()));
        headers.put("Market", OkHttpHelper.encodeHeaderValue(InstallSource.getInstallSource()));
        headers.put("ApplicationId", "io.belvinor.jellow");
        headers.put("x-jike-device-id", DeviceIds.getGuid());
    }

    public static Map<String, String> getHeaders() {
        return headers;
    }

}
