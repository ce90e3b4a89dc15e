/*
 * Binds the three topic action-bar views of a TopicActionButtonHelper from a source view and
 * releases them later. The constructor must run before unbind, and unbind may run only once per
 * binding.
 */
package com.weltatix.jike.business.main.ui.topicdetail;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import io.belvinor.jellow.R;

public final class TopicActionButtonHelper_ViewBinding implements Unbinder {
    private TopicActionButtonHelper target;

    public TopicActionButtonHelper_ViewBinding(TopicActionButtonHelper target, View source) {
        this.target = target;

        // Only subscribeBtn is cast to TextView. The share and search buttons are kept as plain
        // View, so the layout may use any view type for them.
        target.subscribeBtn = Utils.findRequiredViewAsType(source, R.id.tv_subscribe_btn, "field 'subscribeBtn'", TextView.class);
        target.btnShare = Utils.findRequiredView(source, R.id.btn_share, "field 'btnShare'");
        target.btnSearch = Utils.findRequiredView(source, R.id.btn_search, "field 'btnSearch'");
    }

    @Override
    public void unbind() {
        TopicActionButtonHelper target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.subscribeBtn = null;
        target.btnShare = null;
        target.btnSearch = null;
    }
}
