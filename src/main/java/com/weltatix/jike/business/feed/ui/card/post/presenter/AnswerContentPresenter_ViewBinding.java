/*
 * Attaches six views of an answer card's layout to fields of an AnswerContentPresenter and later
 * nulls them. Every lookup is required, so building against a layout without any one of the six
 * ids fails at once rather than leaving a null field for later code. unbind nulls its stored
 * target before clearing fields, so a repeat call throws instead of clearing twice.
 */
package com.weltatix.jike.business.feed.ui.card.post.presenter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.weltatix.jike.business.question.ui.widget.FlowPictureLayout;
import com.weltatix.jike.view.widget.CollapseTextView;
import com.weltatix.jike.view.widget.refer.MessageReferLayout;

import io.belvinor.jellow.R;

public final class AnswerContentPresenter_ViewBinding implements Unbinder {
    private AnswerContentPresenter target;

    public AnswerContentPresenter_ViewBinding(AnswerContentPresenter target, View view) {
        this.target = target;
        target.ctvContent = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.ctv_content, "field 'ctvContent'", CollapseTextView.class);
        target.layMsgRefer = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.lay_refer, "field 'layMsgRefer'", MessageReferLayout.class);
        // tvViewDetailAnswer and divider are fetched as plain View with no cast, so any view type
        // at those ids is accepted.
        target.tvViewDetailAnswer = butterknife.internal.Utils.findRequiredView(view, R.id.tv_view_detail_answer, "field 'tvViewDetailAnswer'");
        target.layPicture = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.lay_pic_container, "field 'layPicture'", FlowPictureLayout.class);
        target.divider = butterknife.internal.Utils.findRequiredView(view, R.id.answer_divider, "field 'divider'");
        target.tvBottomTime = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.tv_bottom_time, "field 'tvBottomTime'", TextView.class);
    }

    @Override
    public void unbind() {
        AnswerContentPresenter target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ctvContent = null;
        target.layMsgRefer = null;
        target.tvViewDetailAnswer = null;
        target.layPicture = null;
        target.divider = null;
        target.tvBottomTime = null;
    }
}
