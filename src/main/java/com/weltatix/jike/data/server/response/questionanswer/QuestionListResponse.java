/*
 * Binds ListResponse to Question, giving a question list its own concrete, non-generic response
 * class.
 */
package com.weltatix.jike.data.server.response.questionanswer;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.ListResponse;
import com.weltatix.jike.data.server.meta.type.message.Question;

@Keep
public class QuestionListResponse extends ListResponse<Question> {
}
