/*
 * Binds the nineteen views that the media plugin animation helper works on, and clears them in
 * unbind(). The lookups use Butterknife's required helpers. Those with a type argument also cast,
 * so a view of another class fails right at bind time. Several fields whose names suggest a text
 * or image view are bound as plain View with no cast. The helper must be used only between
 * construction and unbind(), when the fields are set.
 */
package com.weltatix.jike.business.media.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class MediaPluginAnimHelper_ViewBinding implements Unbinder {
    private MediaPluginAnimHelper target;

    public MediaPluginAnimHelper_ViewBinding(MediaPluginAnimHelper target, View source) {
        this.target = target;

        // background and maskView are plain Views. Only their View methods are reachable through
        // these fields.
        target.background = Utils.findRequiredView(source, R.id.background, "field 'background'");
        target.maskView = Utils.findRequiredView(source, R.id.mask_view, "field 'maskView'");
        // The cast to Guideline needs a constraint layout Guideline at this id.
        target.guideline = Utils.findRequiredViewAsType(source, R.id.guideline, "field 'guideline'", Guideline.class);
        target.ivTopic = Utils.findRequiredViewAsType(source, R.id.iv_topic, "field 'ivTopic'", ImageView.class);
        target.ivDelete = Utils.findRequiredView(source, R.id.iv_delete, "field 'ivDelete'");
        target.tvMediaTitle = Utils.findRequiredViewAsType(source, R.id.tv_media_title, "field 'tvMediaTitle'", TextView.class);
        target.tvMediaArtist = Utils.findRequiredViewAsType(source, R.id.tv_media_artist, "field 'tvMediaArtist'", TextView.class);
        target.tvMediaMoveTip = Utils.findRequiredViewAsType(source, R.id.tv_media_move_tip, "field 'tvMediaMoveTip'", TextView.class);
        target.tvTopic = Utils.findRequiredViewAsType(source, R.id.tv_topic, "field 'tvTopic'", TextView.class);
        target.ivMediaCover = Utils.findRequiredViewAsType(source, R.id.iv_media_cover, "field 'ivMediaCover'", ImageView.class);
        target.ivMediaBackground = Utils.findRequiredView(source, R.id.iv_media_background, "field 'ivMediaBackground'");
        // The field and the layout id share the name recyclerView, and the view is cast to
        // RecyclerView.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.ivClose = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose'");
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        // The progress view must be a MediaBackgroundProgressView, the view class from this same
        // package, or the cast fails.
        target.mediaProgress = Utils.findRequiredViewAsType(source, R.id.media_progress, "field 'mediaProgress'", MediaBackgroundProgressView.class);
        // closeExpand reads the view_close_expand id, the same id that the plugin row and fragment
        // bindings use for their own fields.
        target.closeExpand = Utils.findRequiredView(source, R.id.view_close_expand, "field 'closeExpand'");
        target.layAudioContainer = Utils.findRequiredView(source, R.id.lay_audio_container, "field 'layAudioContainer'");
        // tvAudioPlay and tvAudioTitleAuthor are plain View lookups with no TextView cast. Any
        // view type at these ids is accepted.
        target.tvAudioPlay = Utils.findRequiredView(source, R.id.tv_audio_play, "field 'tvAudioPlay'");
        target.tvAudioTitleAuthor = Utils.findRequiredView(source, R.id.tv_audio_title_author, "field 'tvAudioTitleAuthor'");
    }

    @Override
    public void unbind() {
        // Reading into a local, then nulling the field, makes unbind() a one-time call. A second
        // call throws IllegalStateException.
        MediaPluginAnimHelper target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears every field set in the constructor, in the same order, so the helper no longer
        // holds the views.
        target.background = null;
        target.maskView = null;
        target.guideline = null;
        target.ivTopic = null;
        target.ivDelete = null;
        target.tvMediaTitle = null;
        target.tvMediaArtist = null;
        target.tvMediaMoveTip = null;
        target.tvTopic = null;
        target.ivMediaCover = null;
        target.ivMediaBackground = null;
        target.recyclerView = null;
        target.ivClose = null;
        target.tvTime = null;
        target.mediaProgress = null;
        target.closeExpand = null;
        target.layAudioContainer = null;
        target.tvAudioPlay = null;
        target.tvAudioTitleAuthor = null;
    }
}
