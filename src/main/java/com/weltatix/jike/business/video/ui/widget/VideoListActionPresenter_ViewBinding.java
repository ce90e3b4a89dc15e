/*
 * Binds the like, comment, collect and share controls of a video list action bar into a
 * VideoListActionPresenter. Each action has a container bound as a plain View and an icon, and
 * each except collect also has a count text. The constructor fills all eleven fields from the
 * source view, and unbind nulls the same eleven.
 */
package com.weltatix.jike.business.video.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.view.widget.FavorView;
import com.weltatix.jike.widget.view.ConvertView;
import com.weltatix.jike.widget.view.poptext.PopTextView;

import io.belvinor.jellow.R;

public final class VideoListActionPresenter_ViewBinding implements Unbinder {
    private VideoListActionPresenter target;

    public VideoListActionPresenter_ViewBinding(VideoListActionPresenter target, View source) {
        this.target = target;

        // The four containers use the untyped lookup, so the type of view in the layout is not
        // checked for them.
        target.layLike = Utils.findRequiredView(source, R.id.lay_like, "field 'layLike'");
        target.layComment = Utils.findRequiredView(source, R.id.lay_comment, "field 'layComment'");
        target.layCollect = Utils.findRequiredView(source, R.id.lay_collect, "field 'layCollect'");
        target.layShare = Utils.findRequiredView(source, R.id.lay_share, "field 'layShare'");
        target.ivLike = Utils.findRequiredViewAsType(source, R.id.iv_like, "field 'ivLike'", FavorView.class);
        // The like count is read from the view with id tv_popularity, not from an id named after
        // likes. Renaming that id in the layout breaks this lookup when the binding is made.
        target.tvLikeCount = Utils.findRequiredViewAsType(source, R.id.tv_popularity, "field 'tvLikeCount'", PopTextView.class);
        target.ivComment = Utils.findRequiredViewAsType(source, R.id.iv_comment, "field 'ivComment'", ImageView.class);
        target.tvCommentCount = Utils.findRequiredViewAsType(source, R.id.tv_comment_count, "field 'tvCommentCount'", PopTextView.class);
        // The collect icon must be a ConvertView. Any other type at iv_collect fails the type
        // check in findRequiredViewAsType.
        target.ivCollect = Utils.findRequiredViewAsType(source, R.id.iv_collect, "field 'ivCollect'", ConvertView.class);
        target.ivShare = Utils.findRequiredViewAsType(source, R.id.iv_share, "field 'ivShare'", ImageView.class);
        target.tvShareCount = Utils.findRequiredViewAsType(source, R.id.tv_share_count, "field 'tvShareCount'", TextView.class);
    }

    @Override
    public void unbind() {
        VideoListActionPresenter target = this.target;
        // Reading target into a local, then nulling the field before clearing the views, means a
        // repeated call fails here and does not touch the holder again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layLike = null;
        target.layComment = null;
        target.layCollect = null;
        target.layShare = null;
        target.ivLike = null;
        target.tvLikeCount = null;
        target.ivComment = null;
        target.tvCommentCount = null;
        target.ivCollect = null;
        target.ivShare = null;
        target.tvShareCount = null;
    }
}
