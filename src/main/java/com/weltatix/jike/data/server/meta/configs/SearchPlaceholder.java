/*
 * Search box hint texts, with both defaulting to the same string resource.
 */
package com.weltatix.jike.data.server.meta.configs;

import androidx.annotation.Keep;

import com.weltatix.jike.core.util.ResUtil;
import io.belvinor.jellow.R;

@Keep
public class SearchPlaceholder {
    /**
     * Resolved through ResUtil whenever an instance is constructed, before any parsed JSON
     * overwrites the value.
     */
    public String homeTab = ResUtil.getString(R.string.search_hint_tab); //首页
    public String discoverTab = ResUtil.getString(R.string.search_hint_tab); //发现页
}
