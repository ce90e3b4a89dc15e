/*
 * Binds the question-creation screen from its view tree: header buttons and title, question title
 * and detail editors, remaining-count text, detail entry row, image picker, suggested-question
 * area and an anchor view. The constructor calls the parent binding, then fills fifteen fields on
 * the activity. Each lookup throws with its quoted field description when the id is absent, and
 * typed lookups also throw when the view has another class. unbind nulls all fifteen fields and
 * then delegates to the parent's unbind, so this binding must not be unbound twice.
 */
package com.weltatix.jike.business.question.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.weltatix.jike.business.personalupdate.create.ui.widget.imagepick.ImagePickerRvLayout;
import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;

import io.belvinor.jellow.R;

public final class CreateQuestionActivity_ViewBinding extends RgGenericActivity_ViewBinding {
	private CreateQuestionActivity target;

	public CreateQuestionActivity_ViewBinding(CreateQuestionActivity target, View source) {
		super(target, source);

		this.target = target;

		// Untyped lookups such as this one return a plain View, so no cast can fail.
		target.layContainer = Utils.findRequiredView(source, R.id.lay_container, "field 'layContainer'");
		target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
		target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
		target.tvNext = Utils.findRequiredViewAsType(source, R.id.tv_next, "field 'tvNext'", TextView.class);
		target.ivFaq = Utils.findRequiredViewAsType(source, R.id.iv_faq, "field 'ivFaq'", ImageView.class);
		target.etQuestionTitle = Utils.findRequiredViewAsType(source, R.id.et_question_title, "field 'etQuestionTitle'", EditText.class);
		target.tvRemainCount = Utils.findRequiredViewAsType(source, R.id.tv_remain_count, "field 'tvRemainCount'", TextView.class);
		// The divider is kept as a plain View, since only its visibility or layout is reachable
		// through this type.
		target.questionDivideLine = Utils.findRequiredView(source, R.id.question_divide_line, "field 'questionDivideLine'");
		target.layQuestionDetailEntry = Utils.findRequiredView(source, R.id.lay_question_detail_entry, "field 'layQuestionDetailEntry'");
		target.tvQuestionDetailEntry = Utils.findRequiredViewAsType(source, R.id.tv_question_detail_entry, "field 'tvQuestionDetailEntry'", TextView.class);
		// The detail area is bound as a ViewGroup, separate from its entry row and entry text
		// bound just above.
		target.layQuestionDetail = Utils.findRequiredViewAsType(source, R.id.lay_question_detail, "field 'layQuestionDetail'", ViewGroup.class);
		target.etQuestionDetail = Utils.findRequiredViewAsType(source, R.id.et_question_detail, "field 'etQuestionDetail'", EditText.class);
		// The image picker must be an ImagePickerRvLayout, or the cast in this lookup throws.
		target.layImagePicker = Utils.findRequiredViewAsType(source, R.id.lay_image_picker, "field 'layImagePicker'", ImagePickerRvLayout.class);
		target.laySuggestionQuestion = Utils.findRequiredViewAsType(source, R.id.lay_suggest_question, "field 'laySuggestionQuestion'", ViewGroup.class);
		// The anchor is an untyped View, found by its own id like the others.
		target.anchorView = Utils.findRequiredView(source, R.id.view_anchor, "field 'anchorView'");
	}

    @Override
    public void unbind() {
        CreateQuestionActivity target = this.target;
        // Target was nulled by the first unbind, so a repeat call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layContainer = null;
        target.tvCancel = null;
        target.tvTitle = null;
        target.tvNext = null;
        target.ivFaq = null;
        target.etQuestionTitle = null;
        target.tvRemainCount = null;
        target.questionDivideLine = null;
        target.layQuestionDetailEntry = null;
        target.tvQuestionDetailEntry = null;
        target.layQuestionDetail = null;
        target.etQuestionDetail = null;
        target.layImagePicker = null;
        target.laySuggestionQuestion = null;
        target.anchorView = null;

        // The parent's fields are cleared only after all fifteen of this class's fields are
        // released.
        super.unbind();
    }
}
