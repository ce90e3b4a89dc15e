/*
 * Binds the answer-creation screen's views from its view tree: container and send layouts,
 * add-picture button, toolbar send text, sync checkbox and answer list. The parent binding runs
 * first in the constructor. unbind clears these six fields before calling the parent's unbind.
 * Each lookup fails with its quoted field description if the id is missing or, for typed lookups,
 * the view has the wrong class.
 */
package com.weltatix.jike.business.question.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;

import io.belvinor.jellow.R;

public final class CreateAnswerActivity_ViewBinding extends RgGenericActivity_ViewBinding {
	private CreateAnswerActivity target;

	public CreateAnswerActivity_ViewBinding(CreateAnswerActivity target, View source) {
		super(target, source);

		this.target = target;

		target.mLayContainer = Utils.findRequiredViewAsType(source, R.id.lay_container, "field 'mLayContainer'", ViewGroup.class);
		target.mLaySend = Utils.findRequiredViewAsType(source, R.id.lay_send, "field 'mLaySend'", ViewGroup.class);
		target.mBtnAddPic = Utils.findRequiredView(source, R.id.btn_add_pic, "field 'mBtnAddPic'");
		// The send label is the toolbar's action text view, looked up by the shared toolbar id.
		target.mTvSend = Utils.findRequiredViewAsType(source, R.id.tvToolbarAction, "field 'mTvSend'", TextView.class);
		// Checkable is an interface, so any view class implementing it satisfies the cast.
		target.mCbSyncPersonalUpdate = Utils.findRequiredViewAsType(source, R.id.cb_sync_personal_update, "field 'mCbSyncPersonalUpdate'", Checkable.class);
		target.answerRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'answerRecyclerView'", RecyclerView.class);
	}

    @Override
    public void unbind() {
        CreateAnswerActivity target = this.target;
        // A second unbind throws here because target was nulled on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLayContainer = null;
        target.mLaySend = null;
        target.mBtnAddPic = null;
        target.mTvSend = null;
        target.mCbSyncPersonalUpdate = null;
        target.answerRecyclerView = null;

        // Parent cleanup runs last, mirroring the constructor, where the parent bound first.
        super.unbind();
    }
}
