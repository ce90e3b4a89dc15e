/*
 * Binds a user post's author header onto a UgcAuthorPresenter and nulls those fields in unbind:
 * avatar, user info block, name, subtitle, place icon and text, distance, and a more button. The
 * constructor stores each result straight into the presenter, which therefore cannot rely on these
 * fields until it returns. unbind clears the binding's own reference first, so it runs once and
 * throws on any later call.
 */
package com.weltatix.jike.business.feed.ui.card.post.presenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.weltatix.jike.core.click.view.DaTextView;
import com.weltatix.jike.widget.view.slicetext.SliceTextView;

import io.belvinor.jellow.R;

public final class UgcAuthorPresenter_ViewBinding implements Unbinder {
    private UgcAuthorPresenter target;

    public UgcAuthorPresenter_ViewBinding(UgcAuthorPresenter target, View view) {
        this.target = target;
        // iv_avatar is cast only to ImageView here, while PersonalUpdateViewHolder's binding
        // requires a DaImageView at the same id; the subtitle here must be a DaTextView.
        target.ivAvatar = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
        target.layUserInfo = butterknife.internal.Utils.findRequiredView(view, R.id.lay_user_info, "field 'layUserInfo'");
        target.stvUsername = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.stv_username, "field 'stvUsername'", SliceTextView.class);
        target.tvSubtitle = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.tv_subtitle, "field 'tvSubtitle'", DaTextView.class);
        // ivPoi and ivMore, like layUserInfo, are kept as plain View, so any view type at those
        // ids passes.
        target.ivPoi = butterknife.internal.Utils.findRequiredView(view, R.id.iv_poi, "field 'ivPoi'");
        target.tvPoi = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.tv_poi, "field 'tvPoi'", TextView.class);
        target.tvDistance = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.tv_distance, "field 'tvDistance'", TextView.class);
        target.ivMore = butterknife.internal.Utils.findRequiredView(view, R.id.iv_more, "field 'ivMore'");
    }

    @Override
    public void unbind() {
        UgcAuthorPresenter target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivAvatar = null;
        target.layUserInfo = null;
        target.stvUsername = null;
        target.tvSubtitle = null;
        target.ivPoi = null;
        target.tvPoi = null;
        target.tvDistance = null;
        target.ivMore = null;
    }
}
