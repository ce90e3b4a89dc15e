package com.weltatix.jike.data.server.meta.dynamicconfig;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebView 相关配置
 */
@Keep
public class DcWebRule {

    //UA 配置
    public Map<String, String> ua = new HashMap<>();

    //WebView 允许的 scheme
    public Map<String, List<String>> allowScheme = new HashMap<>();
}
