/*
 * Binds the picture and content views shared by all topic view holders.
 * TopicViewHolder_ViewBinding extends this class, and SimpleTopicViewHolder_ViewBinding extends
 * that one. Subclass constructors call this one first, so these two fields are set before their
 * own. Subclass unbind methods clear their own fields and then call this unbind last.
 */
package com.weltatix.jike.business.core.viewholder.topic;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public class BaseTopicViewHolder_ViewBinding implements Unbinder {
    private BaseTopicViewHolder target;

    public BaseTopicViewHolder_ViewBinding(BaseTopicViewHolder target, View source) {
        this.target = target;

        target.ivTopicPic = Utils.findRequiredViewAsType(source, R.id.iv_topic_pic, "field 'ivTopicPic'", ImageView.class);
        target.tvTopicContent = Utils.findRequiredViewAsType(source, R.id.tv_topic_content, "field 'tvTopicContent'", TextView.class);
    }

    @Override
    public void unbind() {
        BaseTopicViewHolder target = this.target;
        // Each class in the chain keeps its own private target, so this check guards only this
        // level's fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivTopicPic = null;
        target.tvTopicContent = null;
    }
}
