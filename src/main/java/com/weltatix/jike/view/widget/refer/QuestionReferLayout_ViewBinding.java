/*
 * Butter Knife binder for QuestionReferLayout. The constructor fills its four @BindView fields
 * from views found by id under the source view. unbind sets them to null and clears the target,
 * and a second call throws IllegalStateException.
 */
package com.weltatix.jike.view.widget.refer;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.view.widget.GradualLinearLayout;
import com.weltatix.jike.view.widget.SingleMultiMediaLayout;

import io.belvinor.jellow.R;

public class QuestionReferLayout_ViewBinding implements Unbinder {
    private QuestionReferLayout target;

    public QuestionReferLayout_ViewBinding(QuestionReferLayout target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has the wrong class, so the inflated
        // layout must provide all four ids.
        target.layGradual = Utils.findRequiredViewAsType(source, R.id.lay_gradual, "field 'layGradual'", GradualLinearLayout.class);
        target.layDeleted = Utils.findRequiredView(source, R.id.lay_deleted, "field 'layDeleted'");
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
        target.layMedia = Utils.findRequiredViewAsType(source, R.id.lay_media, "field 'layMedia'", SingleMultiMediaLayout.class);
    }

    @Override
    public void unbind() {
        QuestionReferLayout target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layGradual = null;
        target.layDeleted = null;
        target.tvContent = null;
        target.layMedia = null;
    }

}
