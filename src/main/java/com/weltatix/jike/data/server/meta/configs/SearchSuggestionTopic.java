package com.weltatix.jike.data.server.meta.configs;

import androidx.annotation.Keep;

@Keep
public class SearchSuggestionTopic {
    public String word;
    public String type = "NORMAL";// "HOT"
    public String link;

    public SearchSuggestionTopic(String word) {
        this.word = word;
    }

    public boolean isHot() {
        // Comparison is case-sensitive; a null type is not hot.
        return "HOT".equals(type);
    }

    public String eventString() {
        return word;
    }
}
