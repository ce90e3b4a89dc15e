/*
 * Declares an empty class with no members, state or behavior.
 */
package com.weltatix.jike.business.main.topicdiscover.config

class TopicDiscoverConfigUtils
