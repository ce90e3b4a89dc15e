/*
 * Reports an AppBarLayout as collapsed once it has scrolled up by its full scroll range.
 */
package com.weltatix.jike.view.widget

import com.google.android.material.appbar.AppBarLayout

fun AppBarLayout.isCollapsed() = this.top == -(this.totalScrollRange)
