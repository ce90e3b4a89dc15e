/*
 * Shows a popup menu beside an anchor view inside a dialog, where entries can open nested levels
 * in place. The constructor records the anchor's on-screen rectangle, inflates the layout and
 * places the menu above or below a vertical range depending on which side has more room. Entries
 * are added with addSelection or addSelections before show is called. show hosts the view in a
 * dialog, then after layout animates the menu out of the anchor's centre and binds the top-level
 * entries. Choosing an entry with children rebinds the same layout to those children, while a leaf
 * entry plays the reverse animation, closes the dialog and runs its callback.
 */
package com.weltatix.jike.view.widget.dialog

import com.weltatix.jike.core.util.SystemUtil

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.graphics.Color
import android.graphics.Rect
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import com.weltatix.jike.core.function.VoidCallback
import com.weltatix.jike.core.toast.DialogManager
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.view.widget.multistep.MultiMenuData
import com.weltatix.jike.view.widget.multistep.MultiStepMenuLayout
import com.weltatix.jike.view.widget.multistep.StepItem
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R
import kotlin.math.max

/**
 * range is a top/bottom pair in the same coordinates as bounds; when null, the anchor's own top
 * and bottom are used.
 */
class MultiStepMenuDialog(anchorView: View, range: Pair<Int, Int>? = null) {

    private val context = anchorView.context
    /**
     * Holds the anchor's visible rectangle, used both to place the menu and as the point the show
     * and hide animations grow from and shrink to.
     */
    private val bounds = Rect()
    private val menuView: View
    private val menuLayout: MultiStepMenuLayout
    private val selections = mutableListOf<Selection>()

    init {
        anchorView.getGlobalVisibleRect(bounds)
        // Moving up by the status bar height puts these values in the same space as
        // availableHeight, which also leaves out the status bar.
        bounds.offset(0, -DisplayUtil.statusBarHeight)
        menuView = ViewUtils.inflate(context, R.layout.dialog_multi_step_menu)
        // A tap on the root, which is the dimmed backdrop around the menu, dismisses without
        // running any entry callback.
        menuView.setOnClickListener { dismiss(null) }
        menuLayout = SystemUtil.findCachedView<View>(menuView, R.id.lay_multi_step) as MultiStepMenuLayout
        ViewDecorator.newCornerFill(R.color.jike_item_gray)
                .setRadius(8f)
                .bind(menuLayout)

        positionMenu(range?: Pair(bounds.top, bounds.bottom))
    }

    private val availableHeight: Int
        get() = DisplayUtil.contentHeight - DisplayUtil.statusBarHeight

    private fun positionMenu(range: Pair<Int, Int>) {
        val menuTopSpace: Int = range.first
        val menuBottomSpace: Int = availableHeight - range.second
        val lp = menuLayout.layoutParams as RelativeLayout.LayoutParams
        // 将菜单显示在 目标区域 上面
        if (menuTopSpace > menuBottomSpace) {
            lp.addRule(RelativeLayout.ABOVE, R.id.bottom_space)
            // The spacer covers the range plus everything below it, so a menu placed above it ends
            // at range.first; range (1200, 1300) with height 1800 gives 100 + 500 = 600.
            SystemUtil.findCachedView<View>(menuView, R.id.bottom_space).layoutParams.height =
                    range.second - range.first + menuBottomSpace
            // 下面
        } else {
            lp.topMargin = range.second
        }
        // The menu may grow up to the larger free side minus a 15dp margin, so tall lists scroll
        // inside it.
        menuLayout.setMaxHeight(max(menuTopSpace, menuBottomSpace) - context.dip(15f))
        menuLayout.requestLayout()
    }

    /**
     * 添加下拉菜单中的一个选项
     */
    fun addSelection(selection: Selection): MultiStepMenuDialog {
        selections.add(selection)
        return this
    }


    /**
     * 添加下拉菜单中的一个选项
     */
    fun addSelections(items: List<Selection>): MultiStepMenuDialog {
        items.forEach {
            addSelection(it)
        }
        return this
    }

    /**
     * 展示下拉菜单
     * @param callback 当进入2级列表时执行
     */
    fun show(callback: ((String) -> Unit)? = null) {
        val dlg = DialogManager.createBuilderForContext(context).create()
        dlg.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back is consumed on both key down and key up, but only the up event dismisses,
                // so one press closes the menu once.
                if (event.action == KeyEvent.ACTION_UP) {
                    dismiss(null)
                }
                return@setOnKeyListener true
            }
            false
        }

        adjustWindow(dlg, menuView)

        // Posting waits for layout, so animateMenu can read the menu's final on-screen rectangle.
        menuView.post {
            animateMenu(isShow = true)
            bindMenuData(menuLayout, selections, false, callback)
        }
    }

    private fun adjustWindow(dialog: AlertDialog, view: View) {
        // If the helper returns null, the window adjustments below are skipped.
        DialogUtil.showViewDialog(dialog, view, 0)
                ?: return
        dialog.window?.also {
            // Window animation and dimming are turned off because animateMenu draws its own motion
            // and backdrop colour.
            it.setWindowAnimations(0)
            it.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }

    /**
     * 展示指定的菜单选项view
     * @param hasBack 当前要展示的view 是否是 back 到上个 view
     */
    private fun bindMenuData(layout: MultiStepMenuLayout,
                             items: List<Selection>,
                             hasBack: Boolean,
                             callback: ((String) -> Unit)? = null) {
        val displayItems = items.map { it.displayData }
        // The clicked index maps to items, which must keep the same order as displayItems.
        layout.setMenuData(MultiMenuData(displayItems, hasBack) { index ->
            val item = items[index]
            if (item.subSelections.isNotEmpty()) {
                // Deeper levels are bound with no callback, so the callback fires only when
                // leaving the top level.
                bindMenuData(layout, item.subSelections, true)
                callback?.invoke(item.displayData.label)
            } else {
                dismiss(item.callback)
            }
        })
    }

    private fun dismiss(callback: (() -> Unit)?) {
        // The dialog closes only after the hide animation ends, and the entry's callback runs
        // after that.
        animateMenu(false, {
            DialogManager.dismissAll(context)
            callback?.invoke()
        })
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun animateMenu(isShow: Boolean, callback: VoidCallback? = null) {
        if (isShow) {
            // The menu is hidden until the animator starts, so it does not flash at full size
            // before scaling from zero.
            menuLayout.visibility = View.INVISIBLE
        }

        val runnable = {
            val rect = Rect()
            menuLayout.getGlobalVisibleRect(rect)
            val h = (bounds.centerX() - rect.centerX()).toFloat()
            val v = (bounds.centerY() - rect.centerY()).toFloat()
            val transX = PropertyValuesHolder.ofFloat("translationX",
                    if (isShow) h else 0f,
                    if (isShow) 0f else h)
            val transY = PropertyValuesHolder.ofFloat("translationY",
                    if (isShow) v else 0f,
                    if (isShow) 0f else v)
            val scaleX = PropertyValuesHolder.ofFloat("scaleX", if (isShow) 0f else 1f, if (isShow) 1f else 0f)
            val scaleY = PropertyValuesHolder.ofFloat("scaleY", if (isShow) 0f else 1f, if (isShow) 1f else 0f)
            val animator = ObjectAnimator.ofPropertyValuesHolder(menuLayout, transX, transY, scaleX, scaleY)
            animator.interpolator = if (isShow) OvershootInterpolator(0.8f) else AccelerateDecelerateInterpolator()
            // 开始的时候显示
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animator: Animator) {}
                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}

                override fun onAnimationStart(animator: Animator) {
                    if (isShow) {
                        menuLayout.visibility = View.VISIBLE
                    }
                }
            })
            // 结束的时候回调
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animator: Animator) {
                    callback?.call()
                }

                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
                override fun onAnimationStart(animator: Animator) {}
            })
            // 蒙版颜色
            animator.addUpdateListener {
                var fraction = animator.animatedFraction
                if (!isShow) {
                    fraction = 1 - fraction
                }
                // Backdrop alpha follows progress up to 70% black; fraction 0.5 gives alpha 89,
                // and hiding runs it back down to 0.
                val color = Color.argb((fraction * 0.7f * 255).toInt(), 0, 0, 0)
                menuView.setBackgroundColor(color)
            }

            animator.start()
        }
        menuLayout.post(runnable)
    }


    /**
     * 下拉菜单的一个选项
     * @param displayData 显示内容
     * @param subSelections 包含的子选项
     * @param callback 末端点击最底层时执行
     */
    class Selection {
        /**
         * Each entry either holds children or a leaf callback, chosen by which constructor is
         * used.
         */
        val displayData: StepItem
        val subSelections: List<Selection>
        val callback: (() -> Unit)?
        var selected = false

        constructor(displayData: StepItem, subSelections: List<Selection>) {
            this.displayData = displayData
            this.subSelections = subSelections
            this.callback = null
        }

        constructor(displayData: StepItem, callback: () -> Unit) {
            this.displayData = displayData
            // A leaf gets an empty child list, so bindMenuData treats it as an end point and
            // dismisses with its callback.
            this.subSelections = mutableListOf()
            this.callback = callback
        }
    }
}
