/*
 * Binds a collapsible text view, a message reference layout and a bottom time label onto a
 * RepostContentPresenter, then nulls them in unbind. All lookups are required, so any missing id
 * or wrong view type makes construction throw; its reference layout id differs from the lay_refer
 * id that AnswerContentPresenter binds for the same widget type.
 */
package com.weltatix.jike.business.feed.ui.card.post.presenter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.weltatix.jike.view.widget.CollapseTextView;
import com.weltatix.jike.view.widget.refer.MessageReferLayout;

import io.belvinor.jellow.R;

public final class RepostContentPresenter_ViewBinding implements Unbinder {
    private RepostContentPresenter target;

    public RepostContentPresenter_ViewBinding(RepostContentPresenter target, View view) {
        this.target = target;
        target.ctvContent = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.ctv_content, "field 'ctvContent'", CollapseTextView.class);
        // The lay_refer_message id is bound to the field layMessageRefer here.
        target.layMessageRefer = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.lay_refer_message, "field 'layMessageRefer'", MessageReferLayout.class);
        target.tvBottomTime = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.tv_bottom_time, "field 'tvBottomTime'", TextView.class);
    }

    @Override
    public void unbind() {
        // Copying target to a local before nulling the field lets the fields below be cleared,
        // while any second unbind call still finds null and throws.
        RepostContentPresenter target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ctvContent = null;
        target.layMessageRefer = null;
        target.tvBottomTime = null;
    }
}
