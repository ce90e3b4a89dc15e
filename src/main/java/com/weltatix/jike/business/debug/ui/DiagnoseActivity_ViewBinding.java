/*
 * Binds a toolbar action label, a content text view and its scroll container for DiagnoseActivity,
 * on top of the bindings of RgGenericActivity_ViewBinding. The base binds first and is released
 * last.
 */
package com.weltatix.jike.business.debug.ui;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;

import io.belvinor.jellow.R;

public final class DiagnoseActivity_ViewBinding extends RgGenericActivity_ViewBinding {
    private DiagnoseActivity target;

    public DiagnoseActivity_ViewBinding(DiagnoseActivity target, View source) {
        // Bindings from RgGenericActivity_ViewBinding are set before the fields below.
        super(target, source);
        this.target = target;

        // The ids mix styles: tvToolbarAction and scrollView are camelCase, while tv_content uses
        // underscores. Each string must match the layout exactly.
        target.tvToolbarAction = Utils.findRequiredViewAsType(source, R.id.tvToolbarAction, "field 'tvToolbarAction'", TextView.class);
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    }

    @Override
    public void unbind() {
        DiagnoseActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvToolbarAction = null;
        target.tvContent = null;
        target.scrollView = null;

        // Called after this level's fields are cleared, so the base fields are released last.
        super.unbind();
    }
}
