/*
 * Wires nine views of an original-post content area into an OriginalPostContentPresenter and
 * releases them in unbind: text, video, picture grid, link reference, media area, and a bottom row
 * of time, place and distance. The constructor looks each id up under the passed view and stores
 * the result straight into the presenter's fields, so the presenter can use them only after
 * construction. unbind then runs exactly once; it drops its own target reference first, so later
 * calls throw IllegalStateException.
 */
package com.weltatix.jike.business.feed.ui.card.post.presenter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.weltatix.jike.business.personalupdate.create.ui.widget.LinkReferLayout;
import com.weltatix.jike.view.widget.CollapseTextView;
import com.weltatix.jike.view.widget.MediaAreaLayout;
import com.weltatix.jike.view.widget.VideoLayout;
import com.weltatix.jike.view.widget.grid.GridPicLayout;

import io.belvinor.jellow.R;

public final class OriginalPostContentPresenter_ViewBinding implements Unbinder {
    private OriginalPostContentPresenter target;

    public OriginalPostContentPresenter_ViewBinding(OriginalPostContentPresenter target, View view) {
        this.target = target;
        target.ctvContent = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.ctv_content, "field 'ctvContent'", CollapseTextView.class);
        target.layVideo = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.lay_video, "field 'layVideo'", VideoLayout.class);
        target.glPics = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.gl_pics, "field 'glPics'", GridPicLayout.class);
        target.layLinkRefer = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.lay_link_refer, "field 'layLinkRefer'", LinkReferLayout.class);
        target.layMediaArea = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.lay_media_area, "field 'layMediaArea'", MediaAreaLayout.class);
        target.tvBottomTime = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.tv_bottom_time, "field 'tvBottomTime'", TextView.class);
        // ivBottomPoi is the only lookup here without a target class, so it is stored as a plain
        // View and the type at that id is not checked.
        target.ivBottomPoi = butterknife.internal.Utils.findRequiredView(view, R.id.iv_bottom_poi, "field 'ivBottomPoi'");
        target.tvBottomPoi = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.tv_bottom_poi, "field 'tvBottomPoi'", TextView.class);
        target.tvBottomDistance = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.tv_bottom_distance, "field 'tvBottomDistance'", TextView.class);
    }

    @Override
    public void unbind() {
        OriginalPostContentPresenter target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field lets the presenter let go of its view references; the order of these
        // assignments does not matter.
        target.ctvContent = null;
        target.layVideo = null;
        target.glPics = null;
        target.layLinkRefer = null;
        target.layMediaArea = null;
        target.tvBottomTime = null;
        target.ivBottomPoi = null;
        target.tvBottomPoi = null;
        target.tvBottomDistance = null;
    }
}
