/*
 * Watches layout passes of an activity's content view and tells registered callbacks when the
 * keyboard state flips, along with a computed keyboard height. Construction attaches the layout
 * listener at once. Callers must call unregisterLayoutListener to detach it.
 */
package com.weltatix.jike.view.keyboard

import android.app.Activity
import android.view.View
import android.view.ViewTreeObserver
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.BarUtil
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.DisplayUtil
import io.belvinor.android.sdk.collection.addIfAbsent
import java.util.Locale

/**
 * 软键盘呼出/收起监听
 */
class KeyboardObserver(private val host: Activity) {

    /**
     * Callbacks receive (shown, keyboardHeight) and run in the order they were added.
     */
    private val listeners: MutableList<(Boolean, Int) -> Unit> = mutableListOf()
    var isKeyboardShown = false
        private set

    private fun findContentView(): View = host.window.decorView.findViewById(android.R.id.content)

    /**
     * Declared above the init block on purpose. Kotlin runs property initializers and init blocks
     * in source order, so this object already exists when registerLayoutListener hands it to the
     * observer.
     */
    private val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val rootView: View = findContentView()
            val rootViewHeight: Int = rootView.rootView.height
            val visibleHeight: Int = ContextUtils.getVisibleHeight(host)

            // The height is whatever the visible area does not cover once both bars are removed.
            // For example, root 2000, visible 1200, status bar 60 and title bar 0 give 740.
            val keyBoardHeight = rootViewHeight - visibleHeight - DisplayUtil.statusBarHeight - BarUtil.titleBarHeight
            Logger.withTag("KeyBoardHeight").info(String.format(Locale.CHINA, "RootViewHeight:[%d] , VisibleHeight:[%d] , StatusBarHeight:[%d] , NavigationBarHeight:[%d] , KeyboardHeight:[%d]", rootViewHeight, ContextUtils.getVisibleHeight(host), DisplayUtil.statusBarHeight, BarUtil.titleBarHeight, keyBoardHeight))

            //键盘弹出或者收起
            if (BarUtil.isNavigationBarVisible(rootView)) {
                // Only a hidden-to-shown change notifies, so repeated layouts in the same state
                // stay silent.
                if (!isKeyboardShown) {
                    isKeyboardShown = true
                    listeners.forEach { it.invoke(true, keyBoardHeight) }
                }
            } else {
                if (isKeyboardShown) {
                    isKeyboardShown = false
                    listeners.forEach { it.invoke(false, keyBoardHeight) }
                }
            }
        }
    }

    fun addKeyboardToggleListener(keyboardToggleListener: (Boolean, Int) -> Unit) {
        listeners.addIfAbsent(keyboardToggleListener)
    }

    private fun registerLayoutListener() {
        findContentView().viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    /**
     * Looks the content view up again, so it must still be the view whose observer got the
     * listener.
     */
    fun unregisterLayoutListener() {
        findContentView().viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }

    init {
        registerLayoutListener()
    }
}
