package com.weltatix.jike.business.main.ui.domain

import com.weltatix.jike.data.server.meta.topic.Topic

/**
 * Title row of a topic list section, shown as "text（index）".
 */
class TextIndexTopic(val text: String, val index: Int) : Topic("TextIndexTopic$text"), com.weltatix.jike.core.scaffold.adapter.InsertTypeProvider
