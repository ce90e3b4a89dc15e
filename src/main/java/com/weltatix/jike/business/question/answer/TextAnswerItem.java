/*
 * Pairs an answer with a text string as its own keyed list item with a fresh uuid.
 */
package com.weltatix.jike.business.question.answer;

import com.weltatix.jike.data.server.meta.type.message.Answer;

public class TextAnswerItem extends AnswerItem {
	public String text;

	public TextAnswerItem(Answer answer, String text) {
		super(answer);
		this.text = text;
	}
}
