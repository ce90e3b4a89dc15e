/*
 * Binds the title, content, selection icon and selection container of RecommendTestViewHolder. It
 * sets them all back to null on unbind. Lookups run in the order below, so a missing id leaves
 * only the earlier fields bound when the exception is thrown.
 */
package com.weltatix.jike.business.debug.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class RecommendTestViewHolder_ViewBinding implements Unbinder {
    private RecommendTestViewHolder target;

    public RecommendTestViewHolder_ViewBinding(RecommendTestViewHolder target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
        // The selection indicator must be an ImageView. Any other view class makes the constructor
        // throw.
        target.ivSelected = Utils.findRequiredViewAsType(source, R.id.iv_selected, "field 'ivSelected'", ImageView.class);
        // Typed as ViewGroup, so the selection area can be any layout container.
        target.laySelect = Utils.findRequiredViewAsType(source, R.id.lay_select, "field 'laySelect'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        RecommendTestViewHolder target = this.target;
        // The null check makes unbind valid exactly once for this binding instance.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.tvContent = null;
        target.ivSelected = null;
        target.laySelect = null;
    }
}
