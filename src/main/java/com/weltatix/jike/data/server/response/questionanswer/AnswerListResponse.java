/*
 * Binds ListResponse to Answer, giving an answer list its own concrete, non-generic response
 * class.
 */
package com.weltatix.jike.data.server.response.questionanswer;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.ListResponse;
import com.weltatix.jike.data.server.meta.type.message.Answer;

@Keep
public class AnswerListResponse extends ListResponse<Answer> {
}
