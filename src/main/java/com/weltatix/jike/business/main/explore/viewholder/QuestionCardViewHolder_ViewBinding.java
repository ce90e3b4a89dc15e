/*
 * Finds nine views of a question card in the given source view by id and stores each in a field of
 * the holder. unbind nulls them all, so the holder stops referencing the views. Each lookup
 * requires the view and checks its type. A layout that lacks any of these ids, or has a view of
 * another class under one of them, fails in the constructor, and the quoted field name appears in
 * the message.
 */
package com.weltatix.jike.business.main.explore.viewholder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

/**
 * ButterKnife binding of QuestionCardViewHolder (what its annotation processor would generate).
 */
public class QuestionCardViewHolder_ViewBinding implements Unbinder {
    /**
     * Holds the bound holder until unbind; a null value afterwards marks the bindings as cleared.
     */
    private QuestionCardViewHolder target;

    public QuestionCardViewHolder_ViewBinding(QuestionCardViewHolder target, View source) {
        this.target = target;

        target.layBullet = Utils.findRequiredViewAsType(source, R.id.lay_bullet, "field 'layBullet'", com.weltatix.jike.business.main.explore.widget.HorizontalBulletLayout.class);
        target.ivBackground = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'ivBackground'", android.widget.ImageView.class);
        target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", com.weltatix.jike.widget.view.badge.BadgeImageView.class);
        // Typed as plain View, so a view of any class with this id is accepted.
        target.ivShare = Utils.findRequiredViewAsType(source, R.id.iv_share, "field 'ivShare'", android.view.View.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", android.widget.TextView.class);
        target.tvSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'tvSubtitle'", android.widget.TextView.class);
        target.tvUsername = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tvUsername'", android.widget.TextView.class);
        target.tvAction = Utils.findRequiredViewAsType(source, R.id.tv_action, "field 'tvAction'", android.widget.TextView.class);
        target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDescription'", android.widget.TextView.class);
    }

    @Override
    public void unbind() {
        QuestionCardViewHolder target = this.target;
        // A second unbind throws instead of doing nothing. Because target is cleared before the
        // fields, this check trips on every later call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layBullet = null;
        target.ivBackground = null;
        target.ivAvatar = null;
        target.ivShare = null;
        target.tvTitle = null;
        target.tvSubtitle = null;
        target.tvUsername = null;
        target.tvAction = null;
        target.tvDescription = null;
    }
}
