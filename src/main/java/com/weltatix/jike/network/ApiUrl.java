/*
 * Holds the API base URL and builds full request URLs as base + "/1.0" + path. In a beta
 * environment, replaceHost looks up the selected environment by name in the stored env_list. It
 * then swaps the URL's host for that environment's host of the matching kind, chosen by the host's
 * first label. Outside beta, or when the host or env list is missing, the URL passes through
 * unchanged.
 */
package com.weltatix.jike.network;

import android.net.Uri;

import com.weltatix.jike.core.ServiceHub;
import com.weltatix.jike.core.util.DisplayUtil;
import com.weltatix.jike.data.server.meta.configs.ApiEnv;

public class ApiUrl {

    /**
     * Set through setBaseUrl; getBaseUrl runs it through replaceHost on every call, so a change of
     * environment takes effect without resetting the base.
     */
    private static String baseUrl;

    public static void setBaseUrl(String baseUrl) {
        ApiUrl.baseUrl = baseUrl;
    }

    public static String getBaseUrl() {
        return replaceHost(baseUrl);
    }

    public static String buildUrl(String path) {
        // path must start with a slash: buildUrl("/users/get") gives base + "/1.0/users/get".
        return getBaseUrl() + "/" + getVersionName() + path;
    }

    public static String replaceHost(String url) {
        if (DisplayUtil.isBetaEnv()) {
            String host = Uri.parse(url)
                    .getHost();
            ApiEnv envList = ServiceHub.getStoreService()
                    .get("env_list", ApiEnv.class);
            if (host == null || envList == null) {
                return url;
            }
            String env = DisplayUtil.getEnv();
            String newHost = host;
            int index = -1;
            // Takes the first host entry whose name equals the selected env; with no match, index
            // stays -1 and the original host is kept.
            for (int i = 0; i < envList.hosts.size(); i++) {
                if (envList.hosts.get(i).name.equals(env)) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                // The label before the first dot picks the target host: app maps to apiHost, and
                // activity, track and jike-io map to their own hosts; any other label keeps the
                // original host.
                switch (host.substring(0, host.indexOf("."))) {
                    case "app":
                        newHost = envList.hosts.get(index).apiHost;
                        break;
                    case "activity":
                        newHost = envList.hosts.get(index).activityHost;
                        break;
                    case "track":
                        newHost = envList.hosts.get(index).trackHost;
                        break;
                    case "jike-io":
                        newHost = envList.hosts.get(index).websocketHost;
                        break;
                }
            }

            // Replaces the first occurrence of the host text and keeps the scheme, port and path
            // around it.
            int hostIndex = url.indexOf(host);
            return url.substring(0, hostIndex) + newHost + url.substring(hostIndex + host.length());
        } else {
            return url;
        }
    }

    public static int getApiVersion() {
        return 25;
    }

    /**
     * How many search history entries are shown at most.
     */
    public static int searchHistoryLimit() {
        return 10;
    }

    private static String getVersionName() {
        return "1.0";
    }

}
