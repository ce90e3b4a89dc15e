/*
 * Butter Knife binding for a topic row that has not been chosen. It looks up the topic image, the
 * content text and the choose label, and unbind releases the holder reference.
 */
package com.weltatix.jike.business.search.ui.startpage.posttopic;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class SearchPostTopicNotChooseViewHolder_ViewBinding implements Unbinder {
    private SearchPostTopicNotChooseViewHolder target;

    public SearchPostTopicNotChooseViewHolder_ViewBinding(SearchPostTopicNotChooseViewHolder target, View source) {
        this.target = target;

        // Each typed lookup fails if its id is missing from the layout or bound to a view of
        // another type.
        target.ivTopic = Utils.findRequiredViewAsType(source, R.id.iv_topic, "field 'ivTopic'", ImageView.class);
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
        target.tvChoose = Utils.findRequiredViewAsType(source, R.id.tv_choose, "field 'tvChoose'", TextView.class);
    }

    @Override
    public void unbind() {
        SearchPostTopicNotChooseViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Only the binding's reference is cleared here; the holder's view fields keep their
        // values.
        this.target = null;
    }
}
