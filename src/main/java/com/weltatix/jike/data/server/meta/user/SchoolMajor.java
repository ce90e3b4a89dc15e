/*
 * A search result model; areaName and schoolType stay null when absent.
 */
package com.weltatix.jike.data.server.meta.user;

import androidx.annotation.Keep;

/**
 * A school or major name offered by the school search.
 */
@Keep
public class SchoolMajor {
    public String name;
    public String areaName;
    public String schoolType;
}
