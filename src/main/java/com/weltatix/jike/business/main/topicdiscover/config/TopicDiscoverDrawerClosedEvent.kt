package com.weltatix.jike.business.main.topicdiscover.config

/**
 * The topic discover drawer was closed, so the list may snap back into place.
 */
class TopicDiscoverDrawerClosedEvent
