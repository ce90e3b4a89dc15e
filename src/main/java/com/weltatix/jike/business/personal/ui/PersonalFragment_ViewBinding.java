/*
 * Binds the personal page fragment's eleven views from its root view: a snake layout, nested
 * refresh layout, app bar, header, tab, toolbar background image, header background, collapsing
 * toolbar, action bar, status container and toolbar shadow. The constructor fills the fragment's
 * fields, and they stay set until unbind nulls every one of them. unbind can run once per binding,
 * since it clears target first and any later call throws IllegalStateException. Every lookup is
 * required, so a missing id or mismatched class throws during construction and leaves the later
 * fields unset.
 */
package com.weltatix.jike.business.personal.ui;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.weltatix.jike.business.personal.widget.PersonalActionBarLayout;
import com.weltatix.jike.business.personal.widget.PersonalHeaderBackgroundLayout;
import com.weltatix.jike.business.personal.widget.PersonalHeaderView;
import com.weltatix.jike.business.personal.widget.PersonalToolbarBgImageView;
import com.weltatix.jike.view.widget.nestedscroll.NestedRefreshLayout;
import com.weltatix.jike.view.widget.snake.SnakeRelativeLayout;

import io.belvinor.jellow.R;

public final class PersonalFragment_ViewBinding implements Unbinder {
  private PersonalFragment target;

  public PersonalFragment_ViewBinding(PersonalFragment target, View source) {
    this.target = target;

    // Each findRequiredViewAsType call names the class the view must have in the layout, such as
    // SnakeRelativeLayout here.
    target.laySnake = Utils.findRequiredViewAsType(source, R.id.lay_snake, "field 'laySnake'", SnakeRelativeLayout.class);
    target.layNestedRefresh = Utils.findRequiredViewAsType(source, R.id.lay_nested_refresh, "field 'layNestedRefresh'", NestedRefreshLayout.class);
    // The app bar must be the Material AppBarLayout class or a subclass.
    target.layAppBar = Utils.findRequiredViewAsType(source, R.id.lay_app_bar, "field 'layAppBar'", AppBarLayout.class);
    target.layHeader = Utils.findRequiredViewAsType(source, R.id.lay_header, "field 'layHeader'", PersonalHeaderView.class);
    // The tab, collapsing toolbar and toolbar shadow use findRequiredView and are given no expected view
    // type.
    target.layTab = Utils.findRequiredView(source, R.id.lay_tab, "field 'layTab'");
    target.ivToolbarBg = Utils.findRequiredViewAsType(source, R.id.iv_toolbar_bg, "field 'ivToolbarBg'", PersonalToolbarBgImageView.class);
    target.layHeaderBg = Utils.findRequiredViewAsType(source, R.id.lay_header_bg, "field 'layHeaderBg'", PersonalHeaderBackgroundLayout.class);
    target.layCollapsingToolbar = Utils.findRequiredView(source, R.id.lay_collapsing_toolbar, "field 'layCollapsingToolbar'");
    target.layPersonalActionBar = Utils.findRequiredViewAsType(source, R.id.lay_personal_action_bar, "field 'layPersonalActionBar'", PersonalActionBarLayout.class);
    // The status container only needs to be some ViewGroup.
    target.layStatusContainer = Utils.findRequiredViewAsType(source, R.id.lay_status_container, "field 'layStatusContainer'", ViewGroup.class);
    // toolbarShadow is found under iv_toolbar_shadow, an id that does not match the field name.
    target.toolbarShadow = Utils.findRequiredView(source, R.id.iv_toolbar_shadow, "field 'toolbarShadow'");
  }

  @Override
  public void unbind() {
    PersonalFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.laySnake = null;
    target.layNestedRefresh = null;
    target.layAppBar = null;
    target.layHeader = null;
    target.layTab = null;
    target.ivToolbarBg = null;
    target.layHeaderBg = null;
    target.layCollapsingToolbar = null;
    target.layPersonalActionBar = null;
    target.layStatusContainer = null;
    // Every field set by the constructor is nulled here, in the same order.
    target.toolbarShadow = null;
  }
}
