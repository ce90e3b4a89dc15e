/*
 * Binds a suggested-question row's answer-count and question text views from its item view, and
 * clears both on unbind. The binding works once: after unbind, target is null and further calls
 * throw.
 */
package com.weltatix.jike.business.question.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class SuggestQuestionViewHolder_ViewBinding implements Unbinder {
	private SuggestQuestionViewHolder target;

	public SuggestQuestionViewHolder_ViewBinding(SuggestQuestionViewHolder target, View source) {
		this.target = target;

		target.tvAnswerCount = Utils.findRequiredViewAsType(source, R.id.tv_answer_count, "field 'tvAnswerCount'", TextView.class);
		target.tvQuestion = Utils.findRequiredViewAsType(source, R.id.tv_question, "field 'tvQuestion'", TextView.class);
	}

	@Override
	public void unbind() {
		SuggestQuestionViewHolder target = this.target;
		// A second unbind on the same binding fails here, since target is already null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.tvAnswerCount = null;
		target.tvQuestion = null;
	}
}
