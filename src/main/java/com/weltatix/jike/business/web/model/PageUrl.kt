/*
 * Wraps a single page URL string that cannot change after construction.
 */
package com.weltatix.jike.business.web.model

class PageUrl(val url: String)
