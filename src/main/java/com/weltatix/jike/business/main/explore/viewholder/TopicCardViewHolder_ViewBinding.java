/*
 * Fills seven view fields of a topic card holder from the source view, looking each up by id and
 * casting it to the field's type, and nulls them again in unbind. The constructor has no fallback.
 * One missing or mistyped view throws, and any fields assigned before it stay set.
 */
package com.weltatix.jike.business.main.explore.viewholder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

/**
 * ButterKnife binding of TopicCardViewHolder (what its annotation processor would generate).
 */
public class TopicCardViewHolder_ViewBinding implements Unbinder {
    private TopicCardViewHolder target;

    public TopicCardViewHolder_ViewBinding(TopicCardViewHolder target, View source) {
        this.target = target;

        // These ids are camelCase, unlike the snake_case ids in the question card binding, so this
        // binding only works with a layout that declares these exact names.
        target.layBullet = Utils.findRequiredViewAsType(source, R.id.layBullet, "field 'layBullet'", com.weltatix.jike.business.main.explore.widget.BulletLayout.class);
        target.tvTopicAction = Utils.findRequiredViewAsType(source, R.id.tvTopicAction, "field 'tvTopicAction'", android.widget.TextView.class);
        target.tvTopicTitle = Utils.findRequiredViewAsType(source, R.id.tvTopicTitle, "field 'tvTopicTitle'", android.widget.TextView.class);
        target.tvTopicSubtitle = Utils.findRequiredViewAsType(source, R.id.tvTopicSubtitle, "field 'tvTopicSubtitle'", android.widget.TextView.class);
        target.ivTopicCover = Utils.findRequiredViewAsType(source, R.id.ivTopicCover, "field 'ivTopicCover'", android.widget.ImageView.class);
        target.ivBackground = Utils.findRequiredViewAsType(source, R.id.ivBackground, "field 'ivBackground'", android.widget.ImageView.class);
        target.ivShare = Utils.findRequiredViewAsType(source, R.id.ivShare, "field 'ivShare'", android.view.View.class);
    }

    @Override
    public void unbind() {
        TopicCardViewHolder target = this.target;
        // Only the first unbind does any work; later calls throw because the first call nulled
        // target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layBullet = null;
        target.tvTopicAction = null;
        target.tvTopicTitle = null;
        target.tvTopicSubtitle = null;
        target.ivTopicCover = null;
        target.ivBackground = null;
        target.ivShare = null;
    }
}
