/*
 * A keyed list item that carries only a text string, set after construction.
 */
package com.weltatix.jike.business.question.answer;

public class PlainItem extends KeyedItem{

	public String text;

}
