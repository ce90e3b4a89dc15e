/*
 * Adds update-check fields to SuccessResponse: whether an update exists and whether it is forced,
 * plus its download URL, available version, release notes and md5 string.
 */
package com.weltatix.jike.data.server.response;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.SuccessResponse;
import com.weltatix.jike.core.json.JsonUtil;

@Keep
public class UpgradeResponse extends SuccessResponse {

    public boolean hasUpdate;
    public String downloadUrl;
    public String availableVersion;
    public String releaseNotes;
    public String md5;
    public boolean forceUpdate;

    @Override
    public String toString() {
        // Renders the whole object as JSON through JsonUtil, so printed output shows every field.
        return JsonUtil.toJson(this);
    }
}
