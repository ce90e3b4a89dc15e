/*
 * Event pairing an answer with the object that posted it.
 */
package com.weltatix.jike.business.question.event

import com.weltatix.jike.data.server.meta.type.message.Answer

class AnswerSenderEvent(
        val answer: Answer,
        val sender: Any
)
