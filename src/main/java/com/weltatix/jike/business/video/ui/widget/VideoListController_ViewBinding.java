/*
 * Binds eighteen views of the video list playback controller into a VideoListController. They are
 * a top bar with back and small-window buttons, a title block, an action area, seek and center
 * controls, two progress bars, and replay, slow-load and error views. Fields that need only a View
 * use the untyped lookup, and the rest are checked against their declared types. unbind clears the
 * same eighteen fields and throws on a second call.
 */
package com.weltatix.jike.business.video.ui.widget;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.core.click.view.DaImageView;
import com.weltatix.jike.view.widget.action.ActionLayoutStub;
import com.weltatix.jike.widget.view.slicetext.SliceTextView;

import io.belvinor.jellow.R;

public final class VideoListController_ViewBinding implements Unbinder {
    private VideoListController target;

    public VideoListController_ViewBinding(VideoListController target, View source) {
        this.target = target;

        target.layInfoController = Utils.findRequiredView(source, R.id.lay_info_controller, "field 'layInfoController'");
        // The two ProgressBar fields come from different ids, progress_bar_horizontal here and
        // progress_bar_loading below. Swapping those ids in the layout would still pass the type
        // check, so the mix-up would only show in how the bars behave.
        target.horizontalProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar_horizontal, "field 'horizontalProgressBar'", ProgressBar.class);
        target.layTop = Utils.findRequiredView(source, R.id.lay_top, "field 'layTop'");
        // ivBack and ivOpenSmall are bound as plain View, so code that uses them has only View
        // methods unless it casts.
        target.ivBack = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack'");
        target.ivOpenSmall = Utils.findRequiredView(source, R.id.iv_open_small, "field 'ivOpenSmall'");
        target.layTitle = Utils.findRequiredView(source, R.id.lay_title, "field 'layTitle'");
        target.ivPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'ivPic'", DaImageView.class);
        target.stvTitle = Utils.findRequiredViewAsType(source, R.id.stv_title, "field 'stvTitle'", SliceTextView.class);
        target.tvSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'tvSubtitle'", TextView.class);
        // The action area is an ActionLayoutStub found under lay_action, the same id and type that
        // the web activity binding uses.
        target.layAction = Utils.findRequiredViewAsType(source, R.id.lay_action, "field 'layAction'", ActionLayoutStub.class);
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
        target.laySeek = Utils.findRequiredView(source, R.id.lay_seek, "field 'laySeek'");
        target.layCenterController = Utils.findRequiredView(source, R.id.lay_center_controller, "field 'layCenterController'");
        target.loadingProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar_loading, "field 'loadingProgressBar'", ProgressBar.class);
        target.layReplay = Utils.findRequiredView(source, R.id.lay_replay, "field 'layReplay'");
        target.layLoadSlow = Utils.findRequiredView(source, R.id.lay_load_slow, "field 'layLoadSlow'");
        target.tvError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tvError'", TextView.class);
        target.tvErrorButton = Utils.findRequiredViewAsType(source, R.id.tv_error_button, "field 'tvErrorButton'", TextView.class);
    }

    @Override
    public void unbind() {
        VideoListController target = this.target;
        // The same one-time guard as the other unbinders: the holder reference is cleared first,
        // so a repeat call throws instead of nulling fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layInfoController = null;
        target.horizontalProgressBar = null;
        target.layTop = null;
        target.ivBack = null;
        target.ivOpenSmall = null;
        target.layTitle = null;
        target.ivPic = null;
        target.stvTitle = null;
        target.tvSubtitle = null;
        target.layAction = null;
        target.tvContent = null;
        target.laySeek = null;
        target.layCenterController = null;
        target.loadingProgressBar = null;
        target.layReplay = null;
        target.layLoadSlow = null;
        target.tvError = null;
        target.tvErrorButton = null;
    }
}
