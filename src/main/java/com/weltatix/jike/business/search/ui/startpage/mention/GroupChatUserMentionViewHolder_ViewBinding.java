/*
 * Butter Knife binding that reuses the user row bindings from its parent and then adds the divider
 * view of a group-chat mention row.
 */
package com.weltatix.jike.business.search.ui.startpage.mention;

import android.view.View;

import butterknife.internal.Utils;

import com.weltatix.jike.business.user.ui.UserViewHolder_ViewBinding;

import io.belvinor.jellow.R;

public final class GroupChatUserMentionViewHolder_ViewBinding extends UserViewHolder_ViewBinding {
	private GroupChatUserMentionViewHolder target;

	public GroupChatUserMentionViewHolder_ViewBinding(GroupChatUserMentionViewHolder target, View source) {
		super(target, source);

		this.target = target;

		// findRequiredView returns a plain View with no type check, because the field is only
		// shown or hidden.
		target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
	}
}
