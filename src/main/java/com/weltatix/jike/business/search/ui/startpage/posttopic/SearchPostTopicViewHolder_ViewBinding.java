/*
 * Butter Knife binding for a post-topic row. It looks up the topic image and four text views:
 * content, label, choose and description. unbind releases the holder reference.
 */
package com.weltatix.jike.business.search.ui.startpage.posttopic;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class SearchPostTopicViewHolder_ViewBinding implements Unbinder {
    private SearchPostTopicViewHolder target;

    public SearchPostTopicViewHolder_ViewBinding(SearchPostTopicViewHolder target, View source) {
        this.target = target;

        // Every id here must exist in the inflated row layout with the listed view type, otherwise
        // constructing the binding throws.
        target.ivTopic = Utils.findRequiredViewAsType(source, R.id.iv_topic, "field 'ivTopic'", ImageView.class);
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
        target.tvLabel = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'tvLabel'", TextView.class);
        target.tvChoose = Utils.findRequiredViewAsType(source, R.id.tv_choose, "field 'tvChoose'", TextView.class);
        target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDescription'", TextView.class);
    }

    @Override
    public void unbind() {
        SearchPostTopicViewHolder target = this.target;
        // Guards against a second unbind, which would find target already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
    }
}
