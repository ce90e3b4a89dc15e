/*
 * Extends the topic holder binding with three more views of a recommended topic card: the close
 * icon, the recommend reason text and the square entry text. The parent binds its own fields first
 * through the super call. unbind clears this class's fields and then hands over to the parent's
 * unbind.
 */
package com.weltatix.jike.business.recommend.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.weltatix.jike.business.core.viewholder.topic.TopicViewHolder_ViewBinding;

import io.belvinor.jellow.R;

public class RecommendTopicViewHolder_ViewBinding extends TopicViewHolder_ViewBinding {

    private RecommendTopicViewHolder target;

    public RecommendTopicViewHolder_ViewBinding(RecommendTopicViewHolder target, View source) {
        super(target, source);

        this.target = target;

        target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_topic_close, "field 'ivClose'", ImageView.class);
        target.tvRecommendReason = Utils.findRequiredViewAsType(source, R.id.tv_recommend_reason, "field 'tvRecommendReason'", TextView.class);
        target.tvSquareEntry = Utils.findRequiredViewAsType(source, R.id.tv_square_entry, "field 'tvSquareEntry'", TextView.class);
    }

    @Override
    public void unbind() {
        RecommendTopicViewHolder target = this.target;
        // A second call to unbind throws here rather than nulling fields on a holder that was
        // already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivClose = null;
        target.tvRecommendReason = null;
        target.tvSquareEntry = null;

        // Runs last, so the inherited fields are cleared only after this class's own fields.
        super.unbind();
    }
}
