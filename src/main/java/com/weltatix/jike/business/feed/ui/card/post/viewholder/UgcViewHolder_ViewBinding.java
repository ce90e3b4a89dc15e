/*
 * Binds the header, content, divider and action bar of a user post card onto a UgcViewHolder and
 * nulls them in unbind. Subclasses such as OriginalPostViewHolder_ViewBinding call this
 * constructor first and this unbind last. Only the header and content are required, so layouts may
 * omit the other two.
 */
package com.weltatix.jike.business.feed.ui.card.post.viewholder;

import android.view.View;

import butterknife.Unbinder;

import com.weltatix.jike.view.widget.action.MessageActionLayout;

import io.belvinor.jellow.R;

public class UgcViewHolder_ViewBinding implements Unbinder {
    private UgcViewHolder target;

    public UgcViewHolder_ViewBinding(UgcViewHolder target, View view) {
        this.target = target;
        target.layUgcHeader = butterknife.internal.Utils.findRequiredView(view, R.id.lay_ugc_header, "field 'layUgcHeader'");
        target.layContent = butterknife.internal.Utils.findRequiredView(view, R.id.lay_content, "field 'layContent'");
        // A plain findViewById leaves dividerLine null when the layout lacks divider_line, just as
        // the optional lookup below does for the action layout.
        target.dividerLine = view.findViewById(R.id.divider_line);
        target.layMessageAction = butterknife.internal.Utils.findOptionalViewAsType(view, R.id.lay_message_action, "field 'layMessageAction'", MessageActionLayout.class);
    }

    @Override
    public void unbind() {
        UgcViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layUgcHeader = null;
        target.layContent = null;
        target.dividerLine = null;
        target.layMessageAction = null;
    }
}
