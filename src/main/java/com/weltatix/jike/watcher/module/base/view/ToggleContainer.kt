package com.weltatix.jike.watcher.module.base.view

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.weltatix.jike.core.util.ViewUtils

abstract class ToggleContainer(private val group: ViewGroup, @LayoutRes layoutId: Int) {
    /**
     * The layout is inflated once against group when the container is built, so getView and
     * getRootView hand back that same instance for the container's whole life.
     */
    private val view = ViewUtils.inflate(layoutId, group)

    protected fun getView(): View = view

    fun getRootView() = view

    /**
     * Routes to show or hide; unless a subclass overrides hide, collapsing does nothing.
     */
    fun setExpanded(expanded: Boolean) {
        if (expanded) {
            show()
        } else {
            hide()
        }
    }

    abstract fun getLabel(): String

    abstract fun show()

    open fun hide() {
    }
}
