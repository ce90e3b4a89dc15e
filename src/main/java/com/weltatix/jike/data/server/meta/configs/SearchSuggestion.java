/*
 * List of suggested search topics; null when absent.
 */
package com.weltatix.jike.data.server.meta.configs;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class SearchSuggestion {
    public List<SearchSuggestionTopic> topic;
}
