/*
 * Fixes the ListResponse element type to SearchRelatedSuggestion, giving related search suggestion
 * list results a concrete, non-generic class.
 */
package com.weltatix.jike.data.server.response;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.ListResponse;
import com.weltatix.jike.data.server.meta.SearchRelatedSuggestion;

@Keep
public class SearchRelatedSuggestionResponse extends ListResponse<SearchRelatedSuggestion> {
}
