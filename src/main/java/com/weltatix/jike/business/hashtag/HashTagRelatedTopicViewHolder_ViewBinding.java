/*
 * Binds the picture, title and content views of HashTagRelatedTopicViewHolder from its item view,
 * and nulls them on unbind.
 */
package com.weltatix.jike.business.hashtag;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public class HashTagRelatedTopicViewHolder_ViewBinding implements Unbinder {
    private HashTagRelatedTopicViewHolder target;

    public HashTagRelatedTopicViewHolder_ViewBinding(HashTagRelatedTopicViewHolder target, View source) {
        this.target = target;
        // Every lookup is required: a missing id or the wrong view class throws here, at
        // construction.
        target.ivPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'ivPic'", ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    }

    @Override
    public void unbind() {
        HashTagRelatedTopicViewHolder target = this.target;
        // unbind is single-use, since target is nulled here and checked on the next call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivPic = null;
        target.tvTitle = null;
        target.tvContent = null;
    }
}
