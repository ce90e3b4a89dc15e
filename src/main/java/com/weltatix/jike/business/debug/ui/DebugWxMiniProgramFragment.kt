/*
 * A debug screen for mini-program settings: two switch tabs show DebugSettings flags and write
 * each toggle straight back, and the ok button stores an id and path as clientAbility, then closes
 * the activity. No value here is saved on leaving the page; only the switch actions and the ok
 * button write to DebugSettings.
 */
package com.weltatix.jike.business.debug.ui

import android.os.Bundle
import android.view.View
import android.widget.EditText
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.sso.domain.WmpInfo
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.ui.fragment.BaseFragment
import com.weltatix.jike.view.widget.RgSettingTab
import io.belvinor.jellow.R

class DebugWxMiniProgramFragment : BaseFragment() {

    @BindView(R.id.et_id)
    lateinit var etId: EditText
    @BindView(R.id.et_path)
    lateinit var etPath: EditText
    @BindView(R.id.btn_ok)
    lateinit var btnOk: View
    @BindView(R.id.lay_wmp_disable)
    lateinit var layWmpDisable: RgSettingTab
    @BindView(R.id.lay_wmp_preview_type)
    lateinit var layWmpPreviewType: RgSettingTab

    override fun getLayoutRes(): Int
        = R.layout.fragment_debug_wmp

    override fun initView(view: View) {
        // The preview-type tab reads and writes wmpShareDisabled, while the
        // disable tab below uses the read/save pair; these are two separate settings.
        layWmpPreviewType.setChecked(DebugSettings.wmpShareDisabled)
        layWmpPreviewType.setSwCheckAction { checked ->
            DebugSettings.wmpShareDisabled = checked
        }
        layWmpDisable.setChecked(DebugSettings.readWmpShareDisabled())
        layWmpDisable.setSwCheckAction { checked ->
            DebugSettings.saveWmpShareDisabled(checked)
        }
        // Each click writes clientAbility and finishes the activity, so it is the only way this
        // screen saves the id and path.
        RxView.clicks(btnOk).subscribe {
            // An empty id clears clientAbility to null and ignores the path; a non-empty id is
            // saved with the path even when the path is empty.
            DebugSettings.clientAbility = (if (etId.text.isEmpty()) null else WmpInfo(etId.text.toString(), etPath.text.toString()))
            activity().finish()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        StatusBarUtils.setContentTopMargin(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getSecondaryPageName(): String
        = "调试小程序"
}
