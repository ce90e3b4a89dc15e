/*
 * Holds one public uptoken string and extends no response base class.
 */
package com.weltatix.jike.data.server.response.qiniu;

import androidx.annotation.Keep;

@Keep
public class QiniuUptokenResponse {
    public String uptoken;
}
