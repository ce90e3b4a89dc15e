/*
 * Holds a search suggestion with an icon, description and target URL. fallback builds a keyword
 * suggestion from the raw key: type KEY_WORD, the key as both suggestion and keyword, and tab and
 * key placed into a search deep link.
 */
package com.weltatix.jike.data.server.meta;

import androidx.annotation.Keep;

import com.weltatix.jike.data.server.meta.type.TypeNeo;

import java.util.Locale;

@Keep
public class SearchRelatedSuggestion extends TypeNeo {
    public String suggestion;
    public String keyword;
    public String icon;
    public String description;
    public String url;

    public static SearchRelatedSuggestion fallback(String key, String tab) {
        SearchRelatedSuggestion r = new SearchRelatedSuggestion();
        r.url = String.format(Locale.CHINA, "jike://page.jk/search?type=%s&keywords=%s", tab, key);
        r.suggestion = key;
        r.type = "KEY_WORD";
        r.keyword = key;
        r.icon = "https://cdn.app.example//Fn1nrT-XM1l46Y4sFfFnEBJBZXg5.png";
        return r;
    }
}
