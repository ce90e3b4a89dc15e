/*
 * Binds the two related-topic containers of HashTagHeaderRvPresenter from the given view, and
 * clears them on unbind.
 */
package com.weltatix.jike.business.hashtag;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class HashTagHeaderRvPresenter_ViewBinding implements Unbinder {
    private HashTagHeaderRvPresenter target;

    public HashTagHeaderRvPresenter_ViewBinding(HashTagHeaderRvPresenter target, View source) {
        this.target = target;
        // layGroupRelatedTopic accepts any View, while layRelatedTopic below must be a ViewGroup
        // or the lookup throws.
        target.layGroupRelatedTopic = Utils.findRequiredView(source, R.id.layGroupRelatedTopic, "field 'layGroupRelatedTopic'");
        target.layRelatedTopic = Utils.findRequiredViewAsType(source, R.id.layRelatedTopic, "field 'layRelatedTopic'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        HashTagHeaderRvPresenter target = this.target;
        // A second unbind throws because target was nulled by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layGroupRelatedTopic = null;
        target.layRelatedTopic = null;
    }
}
