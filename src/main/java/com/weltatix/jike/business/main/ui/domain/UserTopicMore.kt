package com.weltatix.jike.business.main.ui.domain

import com.weltatix.jike.data.server.meta.topic.Topic

/**
 * "More" row that opens the topics shared with [username].
 */
class UserTopicMore(val username: String) : Topic("UserTopicMore$username"), com.weltatix.jike.core.scaffold.adapter.InsertTypeProvider { override fun insertType() = 1 }
