/*
 * Pairs a server-configured search suggestion topic with an optional untyped payload.
 */
package com.weltatix.jike.business.search.event

import com.weltatix.jike.data.server.meta.configs.SearchSuggestionTopic

class TopicSuggestion(val suggestionTopic: SearchSuggestionTopic, val payload: Any?)
