/*
 * Binds the pull-to-refresh container, input layout and toolbar title shared by comment list
 * screens; the detail and message screen bindings call this constructor first, then bind their own
 * views.
 */
package com.weltatix.jike.business.comment.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;
import com.weltatix.jike.view.widget.input.InputLayout;
import com.weltatix.jike.view.widget.refresh.PullRefreshLayout;

import io.belvinor.jellow.R;

public class CommentListActivity_ViewBinding extends RgGenericActivity_ViewBinding {
  private CommentListActivity target;

  public CommentListActivity_ViewBinding(CommentListActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is absent or the view is not the named class.
    target.layRefresh = Utils.findRequiredViewAsType(source, R.id.lay_refresh, "field 'layRefresh'", PullRefreshLayout.class);
    target.layInput = Utils.findRequiredViewAsType(source, R.id.lay_input, "field 'layInput'", InputLayout.class);
    target.tvToolbarTitle = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_title, "field 'tvToolbarTitle'", TextView.class);
  }
}
