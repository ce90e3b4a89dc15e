/*
 * Binds three views found by id in an item view onto a PersonalUpdateViewHolder's fields, and
 * clears them again in unbind. The constructor fills the fields at once; unbind may then run only
 * once, since it nulls its stored target first and a second call throws.
 */
package com.weltatix.jike.business.feed.ui.card.personalupdate;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.weltatix.jike.core.click.view.DaImageView;
import com.weltatix.jike.widget.view.slicetext.SliceTextView;

import io.belvinor.jellow.R;

public class PersonalUpdateViewHolder_ViewBinding implements Unbinder {
    private PersonalUpdateViewHolder target;

    public PersonalUpdateViewHolder_ViewBinding(PersonalUpdateViewHolder target, View view) {
        this.target = target;
        // Each lookup is required, so a missing id or a view of another type makes the constructor
        // throw; the layout must hold all three.
        target.ivAvatar = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.iv_avatar, "field 'ivAvatar'", DaImageView.class);
        target.stvUsername = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.stv_username, "field 'stvUsername'", SliceTextView.class);
        target.tvSubtitle = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.tv_subtitle, "field 'tvSubtitle'", TextView.class);
    }

    @Override
    public void unbind() {
        PersonalUpdateViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivAvatar = null;
        target.stvUsername = null;
        target.tvSubtitle = null;
    }
}
