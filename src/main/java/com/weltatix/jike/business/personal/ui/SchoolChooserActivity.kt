/*
 * Edits the school entry of the user's profile by keeping a working School copy that every row on
 * the screen updates. The copy is filled from the current user's school, then changed by the
 * school and major edit screens (results under request codes 10 and 11), the year dialog and the
 * privacy radio group. Saving or deleting sends a School through AccountApi; when the call emits,
 * the result intent carries it, a PersonalFlag event is posted and the screen closes. Leaving
 * compares the copy with the stored school by ==, so change detection depends on School's
 * equality.
 */
package com.weltatix.jike.business.personal.ui

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.personal.domain.PersonalFlag
import com.weltatix.jike.business.personal.widget.PersonalInfoLayout
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.DateFormatUtils
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.meta.user.School
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.helper.showDoubleCheck
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.model.api.AccountApi
import com.weltatix.jike.ui.activity.RgGenericActivity
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

/**
 * 编辑学校信息
 */
class SchoolChooserActivity : RgGenericActivity<TypeNeo>() {

    @BindView(R.id.lay_container)
    lateinit var mLayContainer: ViewGroup
    @BindView(R.id.tvToolbarAction)
    lateinit var mTvToolbarAction: TextView
    @BindView(R.id.lay_school)
    lateinit var mLaySchool: PersonalInfoLayout
    @BindView(R.id.lay_major)
    lateinit var mLayMajor: PersonalInfoLayout
    @BindView(R.id.lay_year)
    lateinit var mLayYear: PersonalInfoLayout
    @BindView(R.id.lay_delete_school)
    lateinit var mLayDeleteSchool: ViewGroup
    @BindView(R.id.rg_privacy_type)
    lateinit var mRgPrivacyType: RadioGroup
    @BindView(R.id.rb_public)
    lateinit var mRbPublic: RadioButton
    @BindView(R.id.rb_alumni_only)
    lateinit var mRbAlumniOnly: RadioButton

    /**
     * Years as strings from the current year down to 1960 inclusive, newest first; if
     * currentYear() returns Y the list holds Y - 1959 entries.
     */
    private val enrollmentYears: List<String> = (DateFormatUtils.currentYear() downTo 1960).map { "$it" }
    /**
     * Starts empty, so a user with no stored school cannot save until a school name has been
     * chosen.
     */
    private var school: School = School()

    override fun getLayoutResId(): Int = R.layout.activity_school_chooser

    override fun getPageName(): String = "EDIT_SCHOOL"

    override fun setupContent() {
        super.setupContent()
        StatusBarUtils.setContentTopMargin(mLayContainer)
        val s = UserManager.instance().getUser().school
        // Fields are copied into the working object rather than keeping the user's instance, so
        // edits here leave the stored school untouched and the later == checks can see a
        // difference.
        s?.let {
            school.name = it.name
            school.major = it.major
            school.enrollmentYear = it.enrollmentYear
            school.privacyType = it.privacyType

            mLaySchool.setDescription(it.name)
            mLayMajor.setDescription(it.major)
            mLayYear.setDescription(it.enrollmentYear?.toString())

            // A null or empty privacy type is shown as public; the listener is attached further
            // down, so this does not write privacyType, which keeps its stored value until the
            // user picks a button.
            mRbPublic.isChecked = it.privacyType.isNullOrEmpty() || it.privacyType == School.PUBLIC
            mRbAlumniOnly.isChecked = !mRbPublic.isChecked
        }
        RxView.clicks(mLaySchool).subscribe {
            // Results under code 10 fill the name and under code 11 the major, so these codes must
            // match the branches in onActivityResult.
            Navigator.openEditSchoolInfo(this, true, 10)
        }
        RxView.clicks(mLayMajor).subscribe {
            Navigator.openEditSchoolInfo(this, false, 11)
        }
        RxView.clicks(mLayYear).subscribe {
            DialogUtil.showItemsDialogWithCallback(context, enrollmentYears, "选择入学年份") {
                // The item always comes from enrollmentYears, so toInt receives a plain year
                // number.
                school.enrollmentYear = it.toInt()
                mLayYear.setDescription(it)
            }?.let { resizeDialog(it) }
        }
        mRgPrivacyType.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_public -> school.privacyType = "PUBLIC"
                R.id.rb_alumni_only -> school.privacyType = "ALUMNI_ONLY"
            }
        }
        // The delete row appears only when the user already has a stored school.
        mLayDeleteSchool.visibility = if (UserManager.instance().getUser().school == null) View.GONE else View.VISIBLE
        RxView.clicks(mLayDeleteSchool).subscribe {
            showDoubleCheck("学校相关信息删除后将无法恢复，你也可以选择「仅校友可见」", "确认删除", "再想想", {
                // Deleting saves School.NONE instead of the working copy, through the same path as
                // a normal save.
                saveSchool(School.NONE)
            })
        }
    }

    override fun setupToolbar(toolbar: Toolbar) {
        super.setupToolbar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        mTvToolbarAction.text = getString(R.string.save)
        mTvToolbarAction.setTextColor(color(R.color.jike_text_dark_gray))
        RxView.clicks(mTvToolbarAction).subscribe { submitSchool() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled edit leaves the working copy and its row unchanged.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            10 -> {
                data?.getStringExtra("data")?.let {
                    school.name = it
                    mLaySchool.setDescription(it)
                }
            }
            11 -> {
                data?.getStringExtra("data")?.let {
                    school.major = it
                    mLayMajor.setDescription(it)
                }
            }
        }
    }

    private fun submitSchool() {
        if (school.name.isNullOrEmpty()) {
            Toaster.showText("请先填写你的学校")
            return
        }
        // Unchanged data closes the screen without a network call.
        if (school == UserManager.instance().getUser().school) {
            finish()
            return
        }
        saveSchool(school)
    }

    private fun saveSchool(school: School) {
        // The result, event and finish all run inside doOnNext, so they happen only when the call
        // emits.
        AccountApi.editProfileField("school", school)
                .doOnNext {
                    setResult(RESULT_OK, Intent().putExtra("data", school))

                    EventBusHelper.post(PersonalFlag())

                    finish()
                }.subscribe()
    }

    /**
     * 调整dialog尺寸
     */
    private fun resizeDialog(dialog: Dialog) {
        dialog.window?.let {
            val params = it.attributes
            // On a 2000 by 1000 pixel screen the dialog becomes 1200 pixels tall and 900 wide.
            params.height = (DisplayUtil.screenHeight * 0.6f).toInt()
            params.width = (DisplayUtil.screenWidth * 0.9f).toInt()
            it.attributes = params
        }
    }

    override fun onBackPressed() {
        // Any difference from the stored school, including a school picked but not yet saved, asks
        // before leaving.
        if (school != UserManager.instance().getUser().school) {
            DialogUtil.showLeavePageConfirm(context)
        } else {
            super.onBackPressed()
        }
    }

    companion object

}
