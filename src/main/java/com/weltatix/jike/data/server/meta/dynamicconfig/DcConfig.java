/*
 * Groups the sections of one configuration, each its own holder type, and lets callers check that
 * the sections they need are present.
 */
package com.weltatix.jike.data.server.meta.dynamicconfig;

import androidx.annotation.Keep;

@Keep
public class DcConfig {

    public DcMessage message;
    public DcPageUrls pageUrls;
    public DcSystemSettings systemSettings;
    public DcWebRule webRule;
    public DcIm im;
    public DcAppAuthTokens appAuthTokens;
    public DcKingCard kingCard;
    public DcMention mention;
    public DcTopicSubscriptions topicSubscriptions;
    public DcLoginToast loginToast;
    public DcStory story;
    public DcReadStatus readStatus;
    public DcSplash splash;

    /**
     * Returns true only when ten of the thirteen sections are non-null; webRule, mention and
     * splash may be null in a valid config, so code reading them must handle null.
     */
    public boolean isValid() {
        return message != null
                && pageUrls != null
                && systemSettings != null
                && im != null
                && appAuthTokens != null
                && kingCard != null
                && topicSubscriptions != null
                && loginToast != null
                && story != null
                && readStatus != null;
    }
}
