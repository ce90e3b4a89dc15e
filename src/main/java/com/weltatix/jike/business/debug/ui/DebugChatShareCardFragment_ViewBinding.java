/*
 * Binds the root and content views of DebugChatShareCardFragment and sets both back to null on
 * unbind.
 */
package com.weltatix.jike.business.debug.ui;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class DebugChatShareCardFragment_ViewBinding implements Unbinder {
    private DebugChatShareCardFragment target;

    public DebugChatShareCardFragment_ViewBinding(DebugChatShareCardFragment target, View source) {
        this.target = target;

        // Uses findRequiredView with no class check, so layRoot can be any view type and the
        // field's declared type must accept a plain View.
        target.layRoot = Utils.findRequiredView(source, R.id.layRoot, "field 'layRoot'");
        // Throws if the view found under layContent is not a LinearLayout.
        target.layContent = Utils.findRequiredViewAsType(source, R.id.layContent, "field 'layContent'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        DebugChatShareCardFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layRoot = null;
        target.layContent = null;
    }
}
