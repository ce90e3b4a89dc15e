/*
 * Binds the views of the card activity's layout onto its fields when the binding is built, after
 * the parent binding has run. Each lookup uses Butterknife's required-view helper, so a missing id
 * fails right away with the quoted field name.
 */
package com.weltatix.jike.business.media.card;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;

import io.belvinor.jellow.R;

public final class MediaCardActivity_ViewBinding extends RgGenericActivity_ViewBinding {
    private MediaCardActivity target;

    public MediaCardActivity_ViewBinding(MediaCardActivity target, View source) {
        super(target, source);
        this.target = target;
        // rootView stays a plain View. The other two lookups also cast to ImageView and ViewGroup,
        // and fail if the view has another type.
        target.rootView = Utils.findRequiredView(source, R.id.root_view, "field 'rootView'");
        target.ivBackground = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'ivBackground'", ImageView.class);
        target.layContainer = Utils.findRequiredViewAsType(source, R.id.lay_container, "field 'layContainer'", ViewGroup.class);
    }

}
