/*
 * One named environment grouping the activity, API, tracking and websocket hosts.
 */
package com.weltatix.jike.data.server.meta.configs;

import androidx.annotation.Keep;

@Keep
public final class ApiHost {
    public String name;
    public String activityHost;
    public String apiHost;
    public String trackHost;
    public String websocketHost;
}
