/*
 * Holds one public ip string and extends no response base class.
 */
package com.weltatix.jike.data.server.response.dianose;

import androidx.annotation.Keep;

@Keep
public class DiagnoseIpResponse {
    public String ip;
}
