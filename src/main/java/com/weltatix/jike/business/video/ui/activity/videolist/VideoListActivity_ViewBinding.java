/*
 * Extends the shared activity binding for VideoListActivity with its root layout, a normal
 * container, a full container and a view stub for a tip. Each view is looked up by id after the
 * superclass has bound its own views.
 */
package com.weltatix.jike.business.video.ui.activity.videolist;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import butterknife.internal.Utils;

import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;
import com.weltatix.jike.view.widget.InterceptRelativeLayout;

import io.belvinor.jellow.R;

public final class VideoListActivity_ViewBinding extends RgGenericActivity_ViewBinding {
    private VideoListActivity target;

    public VideoListActivity_ViewBinding(VideoListActivity target, View source) {
        super(target, source);

        this.target = target;

        target.rootView = Utils.findRequiredViewAsType(source, R.id.lay_root, "field 'rootView'", InterceptRelativeLayout.class);
        target.layContainer = Utils.findRequiredViewAsType(source, R.id.lay_container, "field 'layContainer'", ViewGroup.class);
        target.layFullContainer = Utils.findRequiredViewAsType(source, R.id.lay_full_container, "field 'layFullContainer'", ViewGroup.class);
        // The field holds the ViewStub placeholder itself. Any view that the stub later inflates
        // is not bound here.
        target.layTipStub = Utils.findRequiredViewAsType(source, R.id.lay_tip_stub, "field 'layTipStub'", ViewStub.class);
    }
}
