/*
 * Declares an empty class with no members or behavior.
 */
package com.weltatix.jike.business.feed.repost

class FeedUtils
