package com.weltatix.jike.business.main.ui.domain

import com.weltatix.jike.core.scaffold.adapter.InsertTypeProvider
import com.weltatix.jike.data.server.meta.topic.Topic

/**
 * "View all" row after the first page of created topics.
 */
class FeedTopic : Topic("FeedTopic"), InsertTypeProvider { override fun insertType() = 2 }
