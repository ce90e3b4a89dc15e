/*
 * Root remote-configuration model read by Gson. Each field is bound through @SerializedName to one
 * of the key constants, which also let other code refer to individual sections by name. Lists,
 * maps and the two launch schemes start non-empty or non-null, while the other sections stay null
 * when their key is missing.
 */
package com.weltatix.jike.data.server.meta.configs;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.weltatix.jike.data.server.meta.FlashScreen;
import com.weltatix.jike.data.server.meta.user.Industry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class Configs {

    /**
     * Each constant is the JSON key of one section; renaming a value changes which key Gson reads.
     */
    public static final String ROLLOUTS = "rollouts";
    public static final String FLASH_SCREEN = "flashScreen";
    public static final String CHECK_IN_ENTRANCE = "checkInEntrance";
    public static final String SKIP_LOGIN_TOGGLE = "skipLoginToggle";
    public static final String USER_PROFILE_INDUSTRY = "userProfileIndustry";
    public static final String LAUNCH_URI_SCHEME = "launchUriScheme";
    public static final String LAUNCH_URI_SCHEME_ONBOARD = "launchUriSchemeOnboard";
    public static final String SEARCH_SUGGESTION_WORDS = "searchSuggestionWords";
    /**
     * No field here is bound to this key; the activities field below reads ACTIVITY_TABS.
     */
    @Deprecated
    public static final String ACTIVITIES = "activities";
    public static final String ACTIVITY_TABS = "activityTabs";
    public static final String CDN_MONITOR_CONFIG = "cdnMonitorConfig";
    public static final String PAGE_ME_ENTRIES = "pageMeEntries";
    public static final String SEARCH_PLACEHOLDER = "searchPlaceholder";
    public static final String AVAILABLE_ENV_LIST = "availableEnvList";
    public static final String DISCOVERY = "discoveryExtraEntry";


    @SerializedName(ROLLOUTS)
    public GlobalRollouts rollouts;

    @SerializedName(FLASH_SCREEN)
    public List<FlashScreen> flashScreens = new ArrayList<>();

    @SerializedName(CHECK_IN_ENTRANCE)
    public CheckInEntry checkInEntrance;

    @SerializedName(SKIP_LOGIN_TOGGLE)
    public SkipLoginToggle skipLoginToggle;

    @SerializedName(USER_PROFILE_INDUSTRY)
    public List<Industry> userProfileIndustry = new ArrayList<>();

    /**
     * Keyed by the string keys in the JSON object; a missing section leaves an empty map, not
     * null.
     */
    @SerializedName(ACTIVITY_TABS)
    public Map<String, ActivityItem> activities = new HashMap<>(); //活动运营

    @SerializedName(PAGE_ME_ENTRIES)
    public PageMeEntries pageMeEntries; //Me页面入口

    @SerializedName(SEARCH_PLACEHOLDER)
    public SearchPlaceholder searchPlaceholder; //搜索输入框提示

    @SerializedName(AVAILABLE_ENV_LIST)
    public ApiEnv availableEnvList; //api环境

    @SerializedName(DISCOVERY)
    public DiscoveryExtraEntry discoveryExtraEntry;

    /**
     * Empty string rather than null when the key is absent.
     */
    @SerializedName(LAUNCH_URI_SCHEME)
    public String launchUriScheme = "";

    @SerializedName(LAUNCH_URI_SCHEME_ONBOARD)
    public String launchUriSchemeOnboard = "";

    @SerializedName(SEARCH_SUGGESTION_WORDS)
    public SearchSuggestion searchSuggestionWords;

    @SerializedName(CDN_MONITOR_CONFIG)
    public CdnMonitorConfig cdnMonitorConfig;
}
