/*
 * Extends the shared activity binding for WebActivity with the content container, a toolbar
 * shadow, a sliding bottom bar, a back icon, an action area and two loading indicators. Each
 * lookup runs after the superclass has bound the base views.
 */
package com.weltatix.jike.business.web.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;
import com.weltatix.jike.view.widget.BottomSlideLayout;
import com.weltatix.jike.view.widget.action.ActionLayoutStub;
import com.weltatix.jike.widget.view.BallPulseView;

import io.belvinor.jellow.R;

public final class WebActivity_ViewBinding extends RgGenericActivity_ViewBinding {
    private WebActivity target;

    public WebActivity_ViewBinding(WebActivity target, View source) {
        super(target, source);

        this.target = target;

        target.layContainer = Utils.findRequiredViewAsType(source, R.id.lay_container, "field 'layContainer'", ViewGroup.class);
        // The shadow is bound as a plain View, so its view type is not checked.
        target.ivToolbarShadow = Utils.findRequiredView(source, R.id.iv_toolbar_shadow, "field 'ivToolbarShadow'");
        target.layBottomBar = Utils.findRequiredViewAsType(source, R.id.lay_bottom_bar, "field 'layBottomBar'", BottomSlideLayout.class);
        target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
        target.layAction = Utils.findRequiredViewAsType(source, R.id.lay_action, "field 'layAction'", ActionLayoutStub.class);
        // The two loading indicators, a BallPulseView and a ProgressBar, are separate views with
        // their own ids. Both must be present in the layout.
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", BallPulseView.class);
        target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'pbLoading'", ProgressBar.class);
    }
}
