/*
 * Text share card for an answer whose share title is its parent question's title.
 */
package com.weltatix.jike.business.sso.share.wmp.post

import com.weltatix.jike.data.server.meta.type.message.Answer

/**
 * 分享标题用的是所属 question 的标题
 */
class AnswerTextShare(private val answer: Answer) : PostTextShare(answer) {

    override fun getShareTitle(): String {
        return answer.question.title
    }
}
