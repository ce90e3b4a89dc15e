/*
 * Adds a child root group and a retry text view to the fields bound by the generic activity base
 * binding, and clears them on unbind. The base binds its own views first, so a failure there stops
 * the constructor before these two are looked up.
 */
package com.weltatix.jike.business.main.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

/**
 * ButterKnife binding of InitErrorLandActivity (what its annotation processor would generate).
 */
public class InitErrorLandActivity_ViewBinding extends com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding {
    private InitErrorLandActivity target;

    public InitErrorLandActivity_ViewBinding(InitErrorLandActivity target, View source) {
        super(target, source);
        this.target = target;

        target.layChildRoot = Utils.findRequiredViewAsType(source, R.id.layChildRoot, "field 'layChildRoot'", android.view.ViewGroup.class);
        target.tvRetry = Utils.findRequiredViewAsType(source, R.id.tvRetry, "field 'tvRetry'", android.widget.TextView.class);
    }

    @Override
    public void unbind() {
        InitErrorLandActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layChildRoot = null;
        target.tvRetry = null;

        // The base fields are cleared after this class's own, mirroring the constructor order in
        // reverse.
        super.unbind();
    }
}
