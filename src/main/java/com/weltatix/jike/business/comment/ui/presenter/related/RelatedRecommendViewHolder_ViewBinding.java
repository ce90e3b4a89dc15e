/*
 * Fills the text, title and media fields of a RelatedRecommendViewHolder by looking up views by id
 * inside the given source view, and sets those fields back to null in unbind. All lookups happen
 * in the constructor, so the source view must already contain these ids. Unbind works only once
 * per binding.
 */
package com.weltatix.jike.business.comment.ui.presenter.related;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.view.widget.SingleMultiMediaLayout;

import io.belvinor.jellow.R;

public class RelatedRecommendViewHolder_ViewBinding implements Unbinder {
    private RelatedRecommendViewHolder target;

    public RelatedRecommendViewHolder_ViewBinding(RelatedRecommendViewHolder target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException, with the quoted field name in its message, if
        // the id is missing or the view is not of the given class.
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.layMedia = Utils.findRequiredViewAsType(source, R.id.lay_media, "field 'layMedia'", SingleMultiMediaLayout.class);
    }

    @Override
    public void unbind() {
        RelatedRecommendViewHolder target = this.target;
        // A second unbind finds target already null and throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvContent = null;
        target.tvTitle = null;
        target.layMedia = null;
    }
}
