/*
 * Binds the school search screen's container, search icon, toolbar action, query input, clear
 * button, progress bar and result list into the activity after the superclass constructor. All
 * seven lookups are required, so any missing id or wrong class throws IllegalStateException naming
 * the field.
 */
package com.weltatix.jike.business.personal.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;

import io.belvinor.jellow.R;

public final class EditSchoolInfoActivity_ViewBinding extends RgGenericActivity_ViewBinding {
  private EditSchoolInfoActivity target;

  public EditSchoolInfoActivity_ViewBinding(EditSchoolInfoActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mLayContainer = Utils.findRequiredViewAsType(source, R.id.lay_container, "field 'mLayContainer'", ViewGroup.class);
    target.mIvSearchIcon = Utils.findRequiredViewAsType(source, R.id.iv_search_icon, "field 'mIvSearchIcon'", ImageView.class);
    // Reads the toolbar action from the shared tvToolbarAction id, the same id that other
    // activities in this package bind.
    target.mTvToolbarAction = Utils.findRequiredViewAsType(source, R.id.tvToolbarAction, "field 'mTvToolbarAction'", TextView.class);
    target.mInput = Utils.findRequiredViewAsType(source, R.id.et_input_field, "field 'mInput'", EditText.class);
    target.mIvClearQuery = Utils.findRequiredViewAsType(source, R.id.iv_clear_query, "field 'mIvClearQuery'", ImageView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar_searching, "field 'mProgressBar'", ProgressBar.class);
    // The result list comes from the generic recycler_view id and must be a RecyclerView.
    target.mSchoolSearchRv = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mSchoolSearchRv'", RecyclerView.class);
  }
}
