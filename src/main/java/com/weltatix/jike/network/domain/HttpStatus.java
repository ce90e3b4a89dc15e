/*
 * Plain holder for one HTTP request's outcome: endpoint parts, resolved IP, phase timings, body
 * sizes, status code and any exception, plus the connection type.
 */
package com.weltatix.jike.network.domain;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class HttpStatus {
    public String exception;
    public String host;
    public String path;
    public String scheme;
    public String lookupIp;
    public long ts;
    public long duration;
    public DeviceInfo deviceInfo;
    public long reqBodySize;
    public long respBodySize;
    /**
     * Gson writes and reads this field under the name "timings".
     */
    @SerializedName("timings")
    public Timing timing;
    public int statusCode;
}
