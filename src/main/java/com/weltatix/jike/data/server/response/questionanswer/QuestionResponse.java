/*
 * Binds SingleResponse to Question, giving a single question its own concrete, non-generic
 * response class.
 */
package com.weltatix.jike.data.server.response.questionanswer;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.SingleResponse;
import com.weltatix.jike.data.server.meta.type.message.Question;

@Keep
public class QuestionResponse extends SingleResponse<Question> {
}
