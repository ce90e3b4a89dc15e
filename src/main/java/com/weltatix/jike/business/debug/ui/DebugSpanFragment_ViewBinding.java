/*
 * Binds the single content container of DebugSpanFragment and releases it on unbind.
 */
package com.weltatix.jike.business.debug.ui;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class DebugSpanFragment_ViewBinding implements Unbinder {
    private DebugSpanFragment target;

    public DebugSpanFragment_ViewBinding(DebugSpanFragment target, View source) {
        this.target = target;

        // Checking against ViewGroup lets any layout type under lay_content pass, so the XML
        // container can change without changing this lookup.
        target.layContent = Utils.findRequiredViewAsType(source, R.id.lay_content, "field 'layContent'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        DebugSpanFragment target = this.target;
        // After this point, the fragment must not use layContent.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layContent = null;
    }
}
