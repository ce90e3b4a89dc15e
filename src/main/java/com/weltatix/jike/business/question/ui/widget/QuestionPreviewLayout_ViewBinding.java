/*
 * Wires five child views of a question preview into their fields on the layout by id, then
 * releases all of them on unbind. The question and close views are fetched without a type check,
 * while the title, content and picture views are checked and cast to their classes.
 */
package com.weltatix.jike.business.question.ui.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class QuestionPreviewLayout_ViewBinding implements Unbinder {

    private QuestionPreviewLayout target;

    public QuestionPreviewLayout_ViewBinding(QuestionPreviewLayout target, View source) {
        this.target = target;

        // findRequiredView returns the view uncast, so tvQuestion and ivClose get no type check
        // here, unlike the three lookups below.
        target.tvQuestion = Utils.findRequiredView(source, R.id.tvQuestion, "field 'tvQuestion'");
        target.ivClose = Utils.findRequiredView(source, R.id.ivClose, "field 'ivClose'");
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
        target.layPicture = Utils.findRequiredViewAsType(source, R.id.layPicture, "field 'layPicture'", FlowPictureLayout.class);
    }

    @Override
    public void unbind() {
        QuestionPreviewLayout target = this.target;
        this.target = null;

        // Each field bound in the constructor is nulled here, so the layout stops referencing its
        // child views after unbinding.
        target.tvQuestion = null;
        target.ivClose = null;
        target.tvTitle = null;
        target.tvContent = null;
        target.layPicture = null;
    }

}
