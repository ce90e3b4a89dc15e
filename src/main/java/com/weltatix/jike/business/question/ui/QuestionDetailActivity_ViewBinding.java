/*
 * Binds the question detail activity's container, pull-to-refresh layout, repost and share buttons
 * and question action text from its view tree. The constructor runs the parent binding before the
 * five lookups. unbind clears the same five fields and then calls the parent's unbind.
 */
package com.weltatix.jike.business.question.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;
import com.weltatix.jike.view.widget.refresh.PullRefreshLayout;

import io.belvinor.jellow.R;

public final class QuestionDetailActivity_ViewBinding extends RgGenericActivity_ViewBinding {
	private QuestionDetailActivity target;

	public QuestionDetailActivity_ViewBinding(QuestionDetailActivity target, View source) {
		super(target, source);

		this.target = target;

		target.layContainer = Utils.findRequiredViewAsType(source, R.id.lay_container, "field 'layContainer'", ViewGroup.class);
		// The refresh layout must be a PullRefreshLayout, or the typed lookup throws with this
		// field's description.
		target.layRefresh = Utils.findRequiredViewAsType(source, R.id.lay_refresh, "field 'layRefresh'", PullRefreshLayout.class);
		// Repost and share are untyped Views, so only a missing id can make these lookups fail.
		target.layRepost = Utils.findRequiredView(source, R.id.lay_repost, "field 'layRepost'");
		target.layShare = Utils.findRequiredView(source, R.id.lay_share, "field 'layShare'");
		target.tvQuestionAction = Utils.findRequiredViewAsType(source, R.id.tv_question_action, "field 'tvQuestionAction'", TextView.class);
	}

    @Override
    public void unbind() {
        QuestionDetailActivity target = this.target;
        // Nulling target on the first call makes a repeated unbind throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layContainer = null;
        target.layRefresh = null;
        target.layRepost = null;
        target.layShare = null;
        target.tvQuestionAction = null;

        // Parent cleanup follows once this class's five fields are cleared.
        super.unbind();
    }
}
