/*
 * Settings for the new-user guide, which is on by default.
 */
package com.weltatix.jike.data.server.meta.guide;

import androidx.annotation.Keep;

@Keep
public class NoviceChannel {

    public boolean noviceGuideOn = true;
    public String noviceGuideHybridUrl;
    public boolean topicSubscriptionOn;
}
