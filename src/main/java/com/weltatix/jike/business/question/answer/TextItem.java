/*
 * A keyed list item holding a text string given at construction.
 */
package com.weltatix.jike.business.question.answer;

public class TextItem extends KeyedItem{
	public String text;

	public TextItem(String text) {
		this.text = text;
	}
}
