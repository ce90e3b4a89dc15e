package com.weltatix.jike.business.main.ui.model

import com.weltatix.jike.data.server.meta.configs.SearchPlaceholder

/**
 * Carries the search box hints the server sent.
 */
class SearchPlaceholderWrapper(val placeholder: SearchPlaceholder)
