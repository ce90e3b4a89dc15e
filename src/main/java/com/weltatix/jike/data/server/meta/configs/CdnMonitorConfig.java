/*
 * Per-host CDN monitoring settings plus a shared upload interval. The defaults stand when Gson's
 * no-argument construction meets JSON that omits a key.
 */
package com.weltatix.jike.data.server.meta.configs;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * CDN 监控打点配置
 */
@Keep
public class CdnMonitorConfig {
    public List<HostConfig> hostConfigs = new ArrayList<>();
    /**
     * 上传打点时间间隔
     */
    public int uploadInterval = 15;

    /**
     * Per host: sampling rate, 0 by default, and a per-interval cap of 10.
     */
    @Keep
    public static class HostConfig {
        public String host;
        /**
         * 采集率
         */
        public float rate = 0f;

        /**
         * 每个上传时间间隔的采集打点上限
         */
        public int maxCount = 10;
    }


}
