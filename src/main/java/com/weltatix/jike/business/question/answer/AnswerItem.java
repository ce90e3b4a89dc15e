/*
 * Holds one answer as a keyed list item, and subclasses add the content to display.
 */
package com.weltatix.jike.business.question.answer;

import com.weltatix.jike.data.server.meta.type.message.Answer;

public class AnswerItem extends KeyedItem{

	public Answer answer;

	public AnswerItem(Answer answer) {
		this.answer = answer;
	}
}
