/*
 * One operations entry with a link, a title and an integer weight.
 */
package com.weltatix.jike.data.server.meta.configs;

import androidx.annotation.Keep;

@Keep
public class ActivityItem {
    public String url;
    public String title;
    public int weight;
}
