/*
 * Wraps a base config, read from the conf key, with a version string, a mini flag and a patch
 * config.
 */
package com.weltatix.jike.data.server.meta.dynamicconfig;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class DcManifest {

    public boolean mini;

    @SerializedName("_version")
    public String version;

    @SerializedName("conf")
    public DcConfig base;

    public DcConfig patch;

    /**
     * The new base has every section null, so its isValid returns false.
     */
    public static DcManifest withEmptyBase() {
        DcManifest config = new DcManifest();
        config.base = new DcConfig();
        return config;
    }
}
