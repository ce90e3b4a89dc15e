/*
 * Binds the twenty-one views of the media plugin fragment's layout onto its fields, and clears
 * them in unbind(). Typed lookups cast to ConstraintLayout, ImageView, TextView, RecyclerView,
 * DaImageView or the package's progress view. The untyped ones stay plain Views. Every lookup is
 * required, so an id missing from the fragment's layout fails when the binding is created.
 * unbind() runs once, and a second call throws IllegalStateException.
 */
package com.weltatix.jike.business.media.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.core.click.view.DaImageView;

import io.belvinor.jellow.R;

public final class MediaPluginFragment_ViewBinding implements Unbinder {
    private MediaPluginFragment target;

    public MediaPluginFragment_ViewBinding(MediaPluginFragment target, View source) {
        this.target = target;

        // layMediaContainer must be a ConstraintLayout at this id, or the cast fails at bind time.
        target.layMediaContainer = Utils.findRequiredViewAsType(source, R.id.lay_media_container, "field 'layMediaContainer'", ConstraintLayout.class);
        target.background = Utils.findRequiredView(source, R.id.background, "field 'background'");
        target.maskView = Utils.findRequiredView(source, R.id.mask_view, "field 'maskView'");
        target.ivTopic = Utils.findRequiredViewAsType(source, R.id.iv_topic, "field 'ivTopic'", ImageView.class);
        target.tvMediaTitle = Utils.findRequiredViewAsType(source, R.id.tv_media_title, "field 'tvMediaTitle'", TextView.class);
        target.tvMediaArtist = Utils.findRequiredViewAsType(source, R.id.tv_media_artist, "field 'tvMediaArtist'", TextView.class);
        target.tvTopic = Utils.findRequiredViewAsType(source, R.id.tv_topic, "field 'tvTopic'", TextView.class);
        target.ivMediaCover = Utils.findRequiredViewAsType(source, R.id.iv_media_cover, "field 'ivMediaCover'", ImageView.class);
        // The play and previous buttons are cast to DaImageView. The next button below is a plain
        // View, so it takes any view type.
        target.ivMediaPlay = Utils.findRequiredViewAsType(source, R.id.iv_media_play, "field 'ivMediaPlay'", DaImageView.class);
        target.ivMediaPrevious = Utils.findRequiredViewAsType(source, R.id.iv_media_previous, "field 'ivMediaPrevious'", DaImageView.class);
        target.ivMediaNext = Utils.findRequiredView(source, R.id.iv_media_next, "field 'ivMediaNext'");
        // The field is playlistView, but the id and the error description both say recyclerView. A
        // missing view is reported as field 'recyclerView'.
        target.playlistView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.ivMediaProgress = Utils.findRequiredViewAsType(source, R.id.iv_media_progress, "field 'ivMediaProgress'", ImageView.class);
        // close is bound to view_close_expand, while ivClose, at iv_close, is a separate
        // DaImageView.
        target.close = Utils.findRequiredView(source, R.id.view_close_expand, "field 'close'");
        target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", DaImageView.class);
        target.mediaProgress = Utils.findRequiredViewAsType(source, R.id.media_progress, "field 'mediaProgress'", MediaBackgroundProgressView.class);
        // groupAction is a plain View, so whatever view sits at group_action is accepted without a
        // cast.
        target.groupAction = Utils.findRequiredView(source, R.id.group_action, "field 'groupAction'");
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.ivDelete = Utils.findRequiredView(source, R.id.iv_delete, "field 'ivDelete'");
        target.viewAudioBackground = Utils.findRequiredView(source, R.id.view_audio_background, "field 'viewAudioBackground'");
        // tvAudioTitleAuthor is cast to TextView here, unlike the plain View lookup for the same
        // id in the animation helper's binding.
        target.tvAudioTitleAuthor = Utils.findRequiredViewAsType(source, R.id.tv_audio_title_author, "field 'tvAudioTitleAuthor'", TextView.class);
    }

    @Override
    public void unbind() {
        // Nulling the field first means a repeated unbind() throws instead of clearing again.
        MediaPluginFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears all twenty-one fields set in the constructor, so the fragment drops its
        // references to the views.
        target.layMediaContainer = null;
        target.background = null;
        target.maskView = null;
        target.ivTopic = null;
        target.tvMediaTitle = null;
        target.tvMediaArtist = null;
        target.tvTopic = null;
        target.ivMediaCover = null;
        target.ivMediaPlay = null;
        target.ivMediaPrevious = null;
        target.ivMediaNext = null;
        target.playlistView = null;
        target.ivMediaProgress = null;
        target.close = null;
        target.ivClose = null;
        target.mediaProgress = null;
        target.groupAction = null;
        target.tvTime = null;
        target.ivDelete = null;
        target.viewAudioBackground = null;
        target.tvAudioTitleAuthor = null;
    }
}
