/*
 * List of selectable API host sets, empty by default.
 */
package com.weltatix.jike.data.server.meta.configs;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public final class ApiEnv {
    public List<ApiHost> hosts = new ArrayList<>();
}
