/*
 * Butter Knife binding that runs the user row bindings from its parent and then binds the
 * remove-block container and its text in a block-list row.
 */
package com.weltatix.jike.business.setting.ui.block;

import android.view.View;

import butterknife.internal.Utils;

import com.weltatix.jike.business.user.ui.UserViewHolder_ViewBinding;

import io.belvinor.jellow.R;

public class BlockListViewHolder_ViewBinding extends UserViewHolder_ViewBinding {
	private BlockListViewHolder target;

	public BlockListViewHolder_ViewBinding(BlockListViewHolder target, View source) {
		super(target, source);

		this.target = target;

		// Bound as plain View with no type check, because the holder only needs click and
		// background handling.
		target.mLayRemoveBlock = Utils.findRequiredView(source, R.id.lay_remove_block, "field 'mLayRemoveBlock'");
		target.mTvRemoveBlock = Utils.findRequiredView(source, R.id.tv_remove_block, "field 'mTvRemoveBlock'");
	}
}
