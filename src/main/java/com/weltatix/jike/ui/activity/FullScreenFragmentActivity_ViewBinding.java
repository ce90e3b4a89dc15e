/*
 * Binds the app bar view onto a full-screen activity after the parent binding has bound the
 * container, toolbar action text and optional toolbar.
 */
package com.weltatix.jike.ui.activity;

import android.view.View;

import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class FullScreenFragmentActivity_ViewBinding extends RgFragHubActivity_ViewBinding {
    private FullScreenFragmentActivity target;

    public FullScreenFragmentActivity_ViewBinding(FullScreenFragmentActivity target, View source) {
        super(target, source);
        this.target = target;
        // findRequiredView throws if the source lacks lay_app_bar; no type cast is applied, so
        // layAppbar receives a plain View.
        target.layAppbar = Utils.findRequiredView(source, R.id.lay_app_bar, "field 'layAppbar'");
    }
}
