/*
 * Looks up the iv_pic image view under a holder's root view, stores it in the holder's ivPic
 * field, and sets that field back to null on unbind.
 */
package com.weltatix.jike.business.question.ui.richtext.base;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public class BaseAnswerImageViewHolder_ViewBinding implements Unbinder {

    private BaseAnswerImageViewHolder target;

    public BaseAnswerImageViewHolder_ViewBinding(BaseAnswerImageViewHolder target, View source) {
        this.target = target;

        // Throws when no view with this id exists under source or the view found is not an
        // ImageView.
        target.ivPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'ivPic'", ImageView.class);
    }

    @Override
    public void unbind() {
        BaseAnswerImageViewHolder target = this.target;

        target.ivPic = null;
    }

}
