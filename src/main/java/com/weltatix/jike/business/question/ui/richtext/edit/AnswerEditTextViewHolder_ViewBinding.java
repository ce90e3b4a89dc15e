/*
 * Binds the et_content edit text from a holder's view into etContent, and unbind clears both that
 * field and the binding's stored reference to the holder.
 */
package com.weltatix.jike.business.question.ui.richtext.edit;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class AnswerEditTextViewHolder_ViewBinding implements Unbinder {

    private AnswerEditTextViewHolder target;

    public AnswerEditTextViewHolder_ViewBinding(AnswerEditTextViewHolder target, View view) {
        this.target = target;

        target.etContent = Utils.findRequiredViewAsType(view, R.id.et_content, "field 'etContent'", EditText.class);
    }

    @Override
    public void unbind() {
        AnswerEditTextViewHolder target = this.target;
        // The holder reference is dropped before the field is cleared, so after unbinding this
        // binding no longer keeps the holder reachable.
        this.target = null;

        target.etContent = null;
    }

}
