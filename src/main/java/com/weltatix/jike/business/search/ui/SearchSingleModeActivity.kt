/*
 * Search screen that keeps all behaviour of SearchActivity unchanged.
 */
package com.weltatix.jike.business.search.ui

class SearchSingleModeActivity : SearchActivity()
