/*
 * Butter Knife binding for the avatar greeting row. It looks up the avatar image and the content
 * text, and unbind releases the holder reference.
 */
package com.weltatix.jike.business.setting.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.widget.view.slicetext.SliceTextView;

import io.belvinor.jellow.R;

public final class AvatarGreetViewHolder_ViewBinding implements Unbinder {
    private AvatarGreetViewHolder target;

    public AvatarGreetViewHolder_ViewBinding(AvatarGreetViewHolder target, View source) {
        this.target = target;

        target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
        // tv_content must be a SliceTextView, not a plain TextView, for the typed lookup to
        // succeed.
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", SliceTextView.class);
    }

    @Override
    public void unbind() {
        AvatarGreetViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
    }
}
