/*
 * Extends the parent activity binding so it also looks up eight more TopicActivity views by id and
 * assigns them to the activity's fields. The super call runs first, so the parent's fields are
 * bound before these. No unbind override appears here, so unbinding goes through the inherited
 * method.
 */
package com.weltatix.jike.business.main.ui.topicdetail;

import butterknife.internal.Utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.weltatix.jike.business.main.ui.topicdetail.widget.TopicFloatingActionView;
import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;

import io.belvinor.android.sdk.widget.slide.MinVerticalMarginFrameLayout;
import io.belvinor.android.sdk.widget.slide.SlideLayout;
import io.belvinor.jellow.R;

public final class TopicActivity_ViewBinding extends RgGenericActivity_ViewBinding {
    private TopicActivity target;

    public TopicActivity_ViewBinding(TopicActivity target, View source) {
        super(target, source);
        this.target = target;

        // Each lookup throws an exception that names the quoted field when the id is absent from
        // source or the view is not of the given class. The layout must therefore contain all
        // eight ids with matching types.
        target.ivBg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'ivBg'", ImageView.class);
        target.laySlide = Utils.findRequiredViewAsType(source, R.id.lay_slide, "field 'laySlide'", SlideLayout.class);
        target.actionBarParent = Utils.findRequiredViewAsType(source, R.id.action_bar_parent, "field 'actionBarParent'", ViewGroup.class);
        target.ivShadow = Utils.findRequiredViewAsType(source, R.id.iv_shadow, "field 'ivShadow'", ImageView.class);
        target.layHeader = Utils.findRequiredViewAsType(source, R.id.lay_header, "field 'layHeader'", ViewGroup.class);
        // laySlider and laySlide are separate ids: laySlider must be a
        // MinVerticalMarginFrameLayout and laySlide a SlideLayout.
        target.laySlider = Utils.findRequiredViewAsType(source, R.id.lay_slider, "field 'laySlider'", MinVerticalMarginFrameLayout.class);
        target.layFloatingActionView = Utils.findRequiredViewAsType(source, R.id.floating_action_view, "field 'layFloatingActionView'", TopicFloatingActionView.class);
        target.layStatusContainer = Utils.findRequiredViewAsType(source, R.id.lay_status_container, "field 'layStatusContainer'", FrameLayout.class);
    }
}
