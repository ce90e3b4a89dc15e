/*
 * Assigns SearchActionBarLayout's five view fields from a source view by id and clears them on
 * unbind. The input field, progress bar and clear icon are also type-checked. A missing or
 * mistyped id makes construction throw with the field's name, so the layout must supply all five
 * ids.
 */
package com.weltatix.jike.view.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class SearchActionBarLayout_ViewBinding implements Unbinder {
    private SearchActionBarLayout target;

    public SearchActionBarLayout_ViewBinding(SearchActionBarLayout target, View source) {
        this.target = target;

        target.layAnimContent = Utils.findRequiredView(source, R.id.lay_anim_content, "field 'layAnimContent'");
        target.btnBack = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack'");
        target.etInputField = Utils.findRequiredViewAsType(source, R.id.et_input_field, "field 'etInputField'", EditText.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar_searching, "field 'progressBar'", ProgressBar.class);
        target.ivClear = Utils.findRequiredViewAsType(source, R.id.iv_clear_query, "field 'ivClear'", ImageView.class);
    }

    @Override

    public void unbind() {
        SearchActionBarLayout target = this.target;
        // Only one unbind is allowed; a second finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layAnimContent = null;
        target.btnBack = null;
        target.etInputField = null;
        target.progressBar = null;
        target.ivClear = null;
    }
}
