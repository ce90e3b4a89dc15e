/*
 * Binds SingleResponse to Answer, giving a single answer its own concrete, non-generic response
 * class.
 */
package com.weltatix.jike.data.server.response.questionanswer;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.SingleResponse;
import com.weltatix.jike.data.server.meta.type.message.Answer;

@Keep
public class AnswerResponse extends SingleResponse<Answer> {
}
