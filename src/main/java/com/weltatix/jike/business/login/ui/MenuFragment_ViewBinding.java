/*
 * Stores the menu fragment's tvTitle and layNight as plain Views found in its root view; unbind
 * only drops the fragment reference and throws if called again.
 */
package com.weltatix.jike.business.login.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class MenuFragment_ViewBinding implements Unbinder {
    private MenuFragment target;

    public MenuFragment_ViewBinding(MenuFragment menuFragment, View view) {
        this.target = menuFragment;
        // tvTitle is bound untyped here, unlike the TextView lookups elsewhere.
        menuFragment.tvTitle = Utils.findRequiredView(view, R.id.tv_title, "field 'tvTitle'");
        menuFragment.layNight = Utils.findRequiredView(view, R.id.lay_night, "field 'layNight'");
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
    }
}
