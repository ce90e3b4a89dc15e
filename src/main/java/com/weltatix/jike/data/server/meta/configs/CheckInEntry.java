/*
 * Check-in entry shown as a title with an icon and a target url.
 */
package com.weltatix.jike.data.server.meta.configs;

import androidx.annotation.Keep;

@Keep
public class CheckInEntry {

    public String title;

    public String iconUrl;

    public String url;

}
