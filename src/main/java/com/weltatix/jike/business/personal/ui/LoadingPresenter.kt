/*
 * Switches a container between a loading indicator and an error placeholder whose retry runs the
 * given callback. The constructor adds the error view to the container and then binds layLoading
 * from it, so the loading layout must already be inside the container. showLoading and hideLoading
 * each make exactly one of the two visible.
 */
package com.weltatix.jike.business.personal.ui

import android.view.View
import android.view.ViewGroup
import butterknife.BindView
import butterknife.ButterKnife
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.helper.PlaceholderViews
import io.belvinor.android.sdk.core.view.updateMargin
import io.belvinor.jellow.R

/**
 * 统一的加载状态
 */

class LoadingPresenter(private val container: ViewGroup, onRequestListener: () -> Unit) {

  private val loadingView: View

  @BindView(R.id.lay_loading)
  lateinit var layLoading: View

  init {
    val errorView = PlaceholderViews.createErrorView(container, onRequestListener).apply {
      // Starts hidden, so nothing appears until the first state change.
      visibility = View.GONE
    }
    container.addView(errorView)
    errorView.updateMargin(
        top = ResUtil.getDimensionPixelSize(R.dimen.error_margin_top_with_header))
    loadingView = errorView
    // Binding runs after addView, so view lookups search a container that already includes the
    // error view.
    ButterKnife.bind(this, container)
  }

  fun showLoading() = updateLoadingState(true)

  fun hideLoading() = updateLoadingState(false)

  fun hideContainer() {
    container.visibility = View.GONE
  }

  private fun updateLoadingState(show: Boolean) {
    layLoading.visibility = if (show) View.VISIBLE else View.GONE
    // Hiding the loader shows the error view, not the content.
    loadingView.visibility = if (show) View.GONE else View.VISIBLE
  }
}
