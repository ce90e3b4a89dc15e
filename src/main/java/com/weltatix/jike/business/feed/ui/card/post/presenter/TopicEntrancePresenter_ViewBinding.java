/*
 * Looks up a text switcher, a topic title, a topic image and an action label in a topic entrance
 * card, stores them on a TopicEntrancePresenter, and nulls them in unbind. Each lookup is required
 * and typed, so the layout must contain all four ids with matching view classes or construction
 * throws. As with the other bindings here, unbind works once; a second call finds target null and
 * throws IllegalStateException.
 */
package com.weltatix.jike.business.feed.ui.card.post.presenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.weltatix.jike.business.feed.ui.widget.TextSwitchView;

import io.belvinor.jellow.R;

public final class TopicEntrancePresenter_ViewBinding implements Unbinder {
    private TopicEntrancePresenter target;

    public TopicEntrancePresenter_ViewBinding(TopicEntrancePresenter target, View view) {
        this.target = target;
        target.tsContent = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.ts_content, "field 'tsContent'", TextSwitchView.class);
        target.tvTopic = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.tv_topic, "field 'tvTopic'", TextView.class);
        target.ivTopicPic = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.iv_topic_pic, "field 'ivTopicPic'", ImageView.class);
        target.tvTopicAction = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.tv_topic_action, "field 'tvTopicAction'", TextView.class);
    }

    @Override
    public void unbind() {
        TopicEntrancePresenter target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tsContent = null;
        target.tvTopic = null;
        target.ivTopicPic = null;
        target.tvTopicAction = null;
    }
}
