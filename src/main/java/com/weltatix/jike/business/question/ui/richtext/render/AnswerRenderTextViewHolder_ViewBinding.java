/*
 * Fills a text holder's tvContent field with the tvContent text view found under its root view,
 * and on unbind nulls both that field and the binding's own reference to the holder.
 */
package com.weltatix.jike.business.question.ui.richtext.render;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class AnswerRenderTextViewHolder_ViewBinding implements Unbinder {

    private AnswerRenderTextViewHolder target;

    public AnswerRenderTextViewHolder_ViewBinding(AnswerRenderTextViewHolder target, View view) {
        this.target = target;

        // The lookup fails with an exception naming the field when the id is absent or the view
        // found is not a TextView.
        target.tvContent = Utils.findRequiredViewAsType(view, R.id.tvContent, "field 'tvContent'", TextView.class);
    }

    @Override
    public void unbind() {
        AnswerRenderTextViewHolder target = this.target;
        this.target = null;

        target.tvContent = null;
    }

}
