package com.weltatix.jike.core.util;

import android.content.Intent;
import android.net.Uri;

import java.util.Set;

public class IntentUtil {

    /**
     * put query parameters into intent extras. 步骤：
     * <ol>
     * <li>读取 data.</li>
     * <li>如果 data 存在，则继续步骤2</li>
     * <li>读取 query params name</li>
     * <li>如果存在 params , 读取对应 value</li>
     * <li>将 name 和 value 一一对应放进 extras 中</li>
     * </ol>
     */
    public static Intent putQueryParamsAsExtras(Intent intent) {
        Uri data = intent.getData();
        if (null != data) {
            Set<String> queryNames = data.getQueryParameterNames();
            if (!queryNames.isEmpty()) {
                for (String key : queryNames) {
                    // Only the first value of a repeated parameter is kept, and existing extras
                    // with the same key are overwritten.
                    String value = data.getQueryParameter(key);
                    intent.putExtra(key, value);
                }
            }
        }
        return intent;
    }
}
