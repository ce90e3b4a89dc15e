/*
 * Pairs an answer with one picture as a keyed list item and says whether the picture can be
 * displayed.
 */
package com.weltatix.jike.business.question.answer;

import com.weltatix.jike.data.server.meta.Picture;
import com.weltatix.jike.data.server.meta.type.message.Answer;

public class PictureAnswerItem extends AnswerItem {
	public Picture picture;

	public PictureAnswerItem(Answer answer, Picture picture) {
		super(answer);
		this.picture = picture;
	}

	public boolean hasValidPicture() {
		// Positive dimensions are also required, so a zero width or height fails even when isValid
		// passes.
		return picture.isValid() && picture.width > 0 && picture.height > 0;
	}

}
