/*
 * Attaches HashTagActivity's eleven view fields on top of the shared activity binding, and
 * detaches them in reverse layering. The parent binding runs first in the constructor and last in
 * unbind. Between those calls, this class sets or clears its own fields on the same target.
 */
package com.weltatix.jike.business.hashtag;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;
import com.weltatix.jike.view.widget.nestedscroll.NestedRefreshLayout;

import io.belvinor.jellow.R;

public final class HashTagActivity_ViewBinding extends RgGenericActivity_ViewBinding {
    private HashTagActivity target;

    public HashTagActivity_ViewBinding(HashTagActivity target, View source) {
        // The base class binds its fields before any field here, so this class never sees a
        // half-built parent binding.
        super(target, source);

        this.target = target;

        target.layNestedRefresh = Utils.findRequiredViewAsType(source, R.id.lay_nested_refresh, "field 'layNestedRefresh'", NestedRefreshLayout.class);
        target.ivBg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'ivBg'", ImageView.class);
        target.actionBarParent = Utils.findRequiredViewAsType(source, R.id.action_bar_parent, "field 'actionBarParent'", ViewGroup.class);
        // btnShare comes from the generic id btn_right, not from an id named for sharing, so that
        // id must stay on the share button in the layout.
        target.btnShare = Utils.findRequiredView(source, R.id.btn_right, "field 'btnShare'");
        target.appBar = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'appBar'", AppBarLayout.class);
        target.ivShadow = Utils.findRequiredViewAsType(source, R.id.iv_shadow, "field 'ivShadow'", ImageView.class);
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
        target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDescription'", TextView.class);
        target.tvSubscribersDescription = Utils.findRequiredViewAsType(source, R.id.tv_subscribers_description, "field 'tvSubscribersDescription'", TextView.class);
        // fabCreateOriginalPost and btnShare use the untyped lookup, so only their presence is
        // checked, not their class.
        target.fabCreateOriginalPost = Utils.findRequiredView(source, R.id.fab_create_original_post, "field 'fabCreateOriginalPost'");
        target.layStatusContainer = Utils.findRequiredViewAsType(source, R.id.lay_status_container, "field 'layStatusContainer'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        HashTagActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, so a second unbind throws even though the fields
        // are already null.
        this.target = null;

        target.layNestedRefresh = null;
        target.ivBg = null;
        target.actionBarParent = null;
        target.btnShare = null;
        target.appBar = null;
        target.ivShadow = null;
        target.tvContent = null;
        target.tvDescription = null;
        target.tvSubscribersDescription = null;
        target.fabCreateOriginalPost = null;
        target.layStatusContainer = null;

        // The parent unbind runs last and does its own already-cleared check on its own target
        // reference.
        super.unbind();
    }
}
