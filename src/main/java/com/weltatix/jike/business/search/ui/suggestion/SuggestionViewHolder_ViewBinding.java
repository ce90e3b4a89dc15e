/*
 * Butter Knife binding for a search suggestion row. It looks up the icon, the content text and the
 * reason text, and unbind releases the holder reference.
 */
package com.weltatix.jike.business.search.ui.suggestion;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class SuggestionViewHolder_ViewBinding implements Unbinder {
    private SuggestionViewHolder target;

    public SuggestionViewHolder_ViewBinding(SuggestionViewHolder target, View source) {
        this.target = target;

        // The view types are checked at bind time, so a layout change to these ids must keep
        // ImageView and TextView.
        target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
        target.tvReason = Utils.findRequiredViewAsType(source, R.id.tv_reason, "field 'tvReason'", TextView.class);
    }

    @Override
    public void unbind() {
        SuggestionViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
    }
}
