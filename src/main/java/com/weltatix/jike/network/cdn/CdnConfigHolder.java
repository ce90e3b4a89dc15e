/*
 * Holds a static, publicly writable CDN monitor configuration and a private map from string keys
 * to lists of HTTP statuses.
 */
package com.weltatix.jike.network.cdn;

import com.weltatix.jike.data.server.meta.configs.CdnMonitorConfig;
import com.weltatix.jike.network.domain.HttpStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CdnConfigHolder {

    public static CdnMonitorConfig cdnMonitorConfig;

    private static final Map<String, List<HttpStatus>> httpStatusMap = new HashMap<>();

}
