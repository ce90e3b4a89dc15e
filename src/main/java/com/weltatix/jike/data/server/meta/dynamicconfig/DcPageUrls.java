/*
 * Holds page address strings for privacy policy, agreement, FAQ, feedback and similar pages; any
 * is null unless set.
 */
package com.weltatix.jike.data.server.meta.dynamicconfig;

import androidx.annotation.Keep;

@Keep
public class DcPageUrls {

    public String privacyPolicy;
    public String joinJike;
    public String appAgreement;
    public String askFaq;
    public String helpFaq;
    public String authenticationNotice;
    public String myUserFeedback;
    public String mainUserFeedback;
    // 搜索结果反馈地址
    public String searchResultFeedBack;
}
