/*
 * Presents a send-options checkbox to the post editor as a Boolean input. Both setInput and user
 * toggles emit into checkedSubject. When the user switches the box on, a guide dialog explaining
 * the option may be shown through GuideShowCounter. output is true only when the view's
 * isChecked() and getChecked() both return true. bind applies visibility and then the checked
 * state from a PostInputModel.
 */
package com.weltatix.jike.business.personalupdate.create.ui.input

import android.content.Context
import com.weltatix.jike.business.guide.GuideShowCounter
import com.weltatix.jike.business.personalupdate.create.ui.Converter
import com.weltatix.jike.business.personalupdate.create.ui.SendOptionsView
import com.weltatix.jike.core.toast.DialogManager
import io.belvinor.jellow.R
import io.reactivex.subjects.PublishSubject

class PersonalUpdateSwitch(private val context: Context, private val hidePersonalUpdateCheckBox: SendOptionsView) : Converter<Boolean, Boolean> {

    private val checkedSubject = PublishSubject.create<Boolean>()

    override fun setInput(t: Boolean) {
        // The view is updated before emitting, so listeners reading output see the new state.
        hidePersonalUpdateCheckBox.setChecked(t)
        checkedSubject.onNext(t)
    }

    override val output: Boolean get() = hidePersonalUpdateCheckBox.isChecked() && hidePersonalUpdateCheckBox.getChecked()

    init {
        hidePersonalUpdateCheckBox.onCheckedChange {
            checkedSubject.onNext(it)
            if (it) {
                // The dialog is built only inside onShow, so it appears only when tryShow invokes
                // it. Its storage key is what tryShow is given to track this tip.
                object : GuideShowCounter(context) {
                    override fun getStorageKey(): String = "create_post_not_sync_personal_update_tip"

                    override fun onShow() {
                        // The dialog is not cancelable, so it closes only through the OK button,
                        // whose listener is null.
                        DialogManager.createBuilderForContext(context).setMessage("该内容仅发布至圈子内，不会同步到你的动态，在你的个人主页和关注者的动态页都不显示。").setPositiveButton(R.string.ok, null).setCancelable(false).show()
                    }
                }.tryShow()
            }
        }
    }

    fun bind(inputModel: PostInputModel) {
        // Visibility is set before setInput, so output reflects the new visibility at once.
        hidePersonalUpdateCheckBox.setVisible(inputModel.canHidePersonalUpdates())
        setInput(inputModel.isHidePersonalUpdates())
    }
}
