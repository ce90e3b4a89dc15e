/*
 * Binds the answer detail activity's container, action stub, answer list and action container from
 * its view tree, on top of what the parent binding sets. The constructor runs the parent binding
 * first, then fills the four fields. unbind clears them and then calls the parent's unbind, so
 * each release happens in reverse order of binding.
 */
package com.weltatix.jike.business.question.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;
import com.weltatix.jike.view.widget.action.ActionLayoutStub;

import io.belvinor.jellow.R;

public final class AnswerDetailActivity_ViewBinding extends RgGenericActivity_ViewBinding {
	private AnswerDetailActivity target;

	public AnswerDetailActivity_ViewBinding(AnswerDetailActivity target, View source) {
		super(target, source);

		this.target = target;

		target.layContainer = Utils.findRequiredView(source, R.id.lay_container, "field 'layContainer'");
		// The lookup also casts to ActionLayoutStub, and a view of another type makes the lookup
		// throw with this field's description.
		target.layAction = Utils.findRequiredViewAsType(source, R.id.lay_action, "field 'layAction'", ActionLayoutStub.class);
		target.answerRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'answerRecyclerView'", RecyclerView.class);
		target.layActionContainer = Utils.findRequiredView(source, R.id.lay_action_container, "field 'layActionContainer'");
	}

    @Override
    public void unbind() {
        AnswerDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first makes any later unbind throw instead of clearing twice.
        this.target = null;

        target.layContainer = null;
        target.layAction = null;
        target.answerRecyclerView = null;
        target.layActionContainer = null;

        // The parent is released only after this class's fields are cleared.
        super.unbind();
    }
}
