/*
 * Shows the signed-in user's profile fields from UserManager and lets the user edit each one. Some
 * fields are saved in place through AccountApi.editProfileField: the avatar, gender and birthday.
 * Location, bio, industry, school and relationship open a chooser screen instead, and each
 * chooser's result comes back through onActivityResult under its own request code, from 11 to 15.
 * setupContent fixes the order: fill the rows, subscribe the click streams, build the image
 * handler, then fire any edit requested by the launching intent. A successful change posts a
 * PersonalFlag event on the event bus.
 */
package com.weltatix.jike.business.personal.ui

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import androidx.core.widget.NestedScrollView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.location.ui.LocationChooserActivity
import com.weltatix.jike.business.personal.domain.PersonalFlag
import com.weltatix.jike.business.personal.widget.PersonalInfoLayout
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.function.ActionCallback
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.DateFormatUtils
import com.weltatix.jike.core.util.PronounUtil
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.user.School
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.AccountApi
import com.weltatix.jike.model.api.LocationApi
import com.weltatix.jike.ui.activity.ViewCacheActivity
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.ui.presenter.ImageResultHandler
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import java.util.Calendar

class EditPersonalInfoActivity : ViewCacheActivity() {

    /**
     * Bound rows and views from activity_edit_personal_info; being lateinit, reading them before
     * binding throws UninitializedPropertyAccessException.
     */
    @BindView(R.id.iv_avatar)
    lateinit var ivAvatar: ImageView
    @BindView(R.id.lay_screen_name)
    lateinit var layScreenName: PersonalInfoLayout
    @BindView(R.id.lay_gender)
    lateinit var layGender: PersonalInfoLayout
    @BindView(R.id.lay_relationship)
    lateinit var layRelationship: PersonalInfoLayout
    @BindView(R.id.lay_birthday_zodiac)
    lateinit var layBirthdayZodiac: PersonalInfoLayout
    @BindView(R.id.lay_location)
    lateinit var layLocation: PersonalInfoLayout
    @BindView(R.id.lay_bio)
    lateinit var layBio: PersonalInfoLayout
    @BindView(R.id.lay_industry)
    lateinit var layIndustry: PersonalInfoLayout
    @BindView(R.id.lay_school)
    lateinit var laySchool: PersonalInfoLayout
    @BindView(R.id.scroll_view)
    lateinit var scrollView: NestedScrollView

    /**
     * Assigned in setupContent and read by onActivityResult, so it must exist before any child
     * screen can return a result.
     */
    private lateinit var requestImgPresenter: ImageResultHandler

    override fun getPageName(): String = "EDIT_PERSONAL_INFO"

    /**
     * Click listeners must be subscribed and the image handler built before openEditItemFromIntent
     * runs, because that step works by calling performClick on these same views.
     */
    override fun setupContent() {
        fillProfileValues()
        bindClickListeners()

        requestImgPresenter = object : ImageResultHandler(this@EditPersonalInfoActivity) {

            // Builds the upload stream for an avatar key. On success it shows a toast, posts
            // PersonalFlag(true) and reloads the avatar from the current user.
            override fun createEmptySource(key: String): Observable<Any> {
                return AccountApi.editProfileField("avatarImageKey", key)
                        .doOnNext {
                            Toaster.showText("修改头像成功")
                            EventBusHelper.post(PersonalFlag(true))
                            AvatarLoader.loadAvatar(UserManager.getInstance().user, ivAvatar)
                        }.doOnError(AvatarUploadErrorConsumer)
            }

            override fun onError(e: Throwable) {
                Toaster.showText("修改头像失败\n${e.localizedMessage ?: ""}")
            }
        }

        openEditItemFromIntent()
    }

    /**
     * Reads every row's value from UserManager at open time. The location row is the one
     * exception: it arrives asynchronously from LocationApi.
     */
    private fun fillProfileValues() {
        StatusBarUtils.setContentTopMargin(scrollView)

        AvatarLoader.loadAvatar(UserManager.getInstance().user, ivAvatar)
        layScreenName.setDescription(UserManager.getInstance().screenName)
        layScreenName.setDescriptionTextColor(color(R.color.jike_text_dark_gray))
        layGender.setDescription(UserManager.getInstance().gender)
        layBirthdayZodiac.setDescription(formatBirthdayZodiac())
        layBio.setDescription(UserManager.getInstance().bio)
        layIndustry.setDescription(UserManager.getInstance().user.industry)
        layRelationship.setDescription(UserManager.getInstance().relationshipState?.text)
        //location
        LocationApi.getUserLocationName(UserManager.getInstance().user)
                .filter(LocationNotEmptyPredicate)
                .doOnNext(Consumer<String> { layLocation.setDescription(it) })
                .bindLifecycle(activity())
                .subscribe()


        val user = UserManager.getInstance().user
        // A user without a school passes null to both setDescription and setHint here, unlike the
        // school result handler, which falls back to defaultHint.
        val schoolName = user.school?.schoolInfo(true)
        laySchool.setDescription(schoolName)
        laySchool.setHint(user.school?.typeStr())
    }

    /**
     * Lets a location name through only when it has at least one character.
     */
    private object LocationNotEmptyPredicate : Predicate<String> {
        override fun test(it: String): Boolean {
            return it.isNotEmpty()
        }
    }

    /**
     * Each row's click stream is tied to the activity with bindLifecycle. Each click also records
     * a tracking event whose type names the field being edited.
     */
    private fun bindClickListeners() {
        ivAvatar.clicks()
                .bindLifecycle(activity())
                .subscribe {
                    Navigator.openCameraPick(this)
                    logEvent("edit_avatar")
                }

        layScreenName.clicks()
                .bindLifecycle(activity())
                .subscribe {
                    // The dialog hands the new name back through the callback, which updates the
                    // row and posts PersonalFlag(true).
                    ScreenNameEditDialog(layScreenName.context)
                            .setTitle("好的昵称，可以让你获得更多的关注")
                            .setTrackType("custom")
                            .setUpdateAction(ActionCallback { it ->
                                layScreenName.setDescription(it)
                                EventBusHelper.post(PersonalFlag(true))
                            }).populate()
                    logEvent(" edit_screenname")
                }

        layGender.clicks()
                .bindLifecycle(activity())
                .subscribe {
                    showGenderDialog()
                    logEvent("edit_gender")
                }

        layRelationship.clicks()
                .bindLifecycle(activity())
                .subscribe {
                    // Relationship is chosen in a fragment-hosted screen; its result arrives under
                    // request code 15.
                    startActivityForResult(Navigator.buildFragmentIntent(this, ChooseRelationshipFragment::class.java)
                            , 15)
                    logEvent("edit_relationship_status")
                }

        layBirthdayZodiac.clicks()
                .bindLifecycle(activity())
                .subscribe {

                    val birthdayStr = UserManager.getInstance().birthday
                    // Without a stored birthday the picker starts 23 years back
                    val birthday = if (birthdayStr == null || birthdayStr.isEmpty()) DateFormatUtils.newCalendar().apply { this.set(Calendar.YEAR, this.get(Calendar.YEAR) - 23) } else DateFormatUtils.parseCalendar(birthdayStr, "yyyy-MM-dd")
                    // If a stored birthday fails to parse and yields null, no picker is shown, but
                    // the click is still logged.
                    birthday?.let {
                        DialogUtil.showDatePicker(this, DateFormatUtils.formatPattern(it.timeInMillis, "yyyy-MM-dd")) { it ->
                            if (it != layBirthdayZodiac.description) {
                                AccountApi.editProfileField("birthday", it)
                                        .bindLifecycle(activity())
                                        .subscribe(Consumer<Any> {
                                            // The row is rebuilt through formatBirthdayZodiac,
                                            // which reads UserManager rather than the picked
                                            // string.
                                            layBirthdayZodiac.setDescription(formatBirthdayZodiac())
                                            EventBusHelper.post(PersonalFlag())
                                        })
                            }
                        }
                    }
                    logEvent("edit_birthday")
                }

        layLocation.clicks()
                .bindLifecycle(activity())
                .subscribe {
                    startActivityForResult(Intent(this, LocationChooserActivity::class.java),
                            11)
                    logEvent("edit_location")
                }

        layBio.clicks()
                .bindLifecycle(activity())
                .subscribe {
                    val intent = Intent(activity(), EditBioActivity::class.java)
                    intent.putExtra("title", ResUtil.getString(R.string.bio))
                    intent.putExtra("inputHint", ResUtil.getString(R.string.bio_input_hint))
                    // The current text is prefilled only when a bio is stored. What gets passed is
                    // the row's displayed description.
                    if (null != UserManager.getInstance().bio) {
                        intent.putExtra("content", layBio.description)
                    }
                    startActivityForResult(intent, 12)
                    logEvent("edit_bio")
                }

        layIndustry.clicks()
                .bindLifecycle(activity())
                .subscribe {
                    startActivityForResult(Intent(activity(), IndustryChooserActivity::class.java),
                            13)
                    logEvent("edit_industry")
                }

        laySchool.clicks()
                .bindLifecycle(activity())
                .subscribe {
                    startActivityForResult(Intent(activity(), SchoolChooserActivity::class.java),
                            14)
                    logEvent("edit_school")
                }
    }

    /**
     * Opens one editor straight away when the launching intent names it in edit_personal_item.
     * Only avatar, screenName and birthday are handled; any other value, or none, leaves the
     * screen idle.
     */
    private fun openEditItemFromIntent() {
        when (intent.getStringExtra("edit_personal_item")) {
            "avatar" -> {
                ivAvatar.performClick()
            }
            "screenName" -> {
                layScreenName.performClick()
            }
            "birthday" -> {
                layBirthdayZodiac.performClick()
            }
        }
    }

    /**
     * Every result that carries data is first offered to the image handler, even a cancelled one.
     * Only RESULT_OK results then update a row, chosen by request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            requestImgPresenter.onActivityResult(requestCode, resultCode, data)
        }
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            11 -> {
                layLocation.setDescription(data?.getStringExtra("data"))
            }
            12 -> {
                layBio.setDescription(data?.getStringExtra("data"))
            }
            13 -> {
                layIndustry.setDescription(data?.getStringExtra("data"))
            }
            14 -> {
                // The school chooser returns a School parcelable rather than a string, so both the
                // description and the type hint are derived from it.
                val school = data?.getParcelableExtra<School>("data")
                laySchool.setDescription(school?.schoolInfo(true))
                // When no school comes back, the hint falls back to the row's defaultHint.
                laySchool.setHint(school?.typeStr() ?: laySchool.defaultHint)
            }
            15 -> {
                layRelationship.setDescription(data?.getStringExtra("data"))
            }
        }
    }



    private fun showGenderDialog() {
        // Position 0 is saved as "MALE" and any other position as "FEMALE". The row text comes
        // from PronounUtil for the same position, so choosing position 1 stores FEMALE and shows
        // PronounUtil.getGender(1).
        DialogUtil.showListDialog(this,
                R.array.gender, "") { _, position ->
            AccountApi.editProfileField("gender",
                    if (position == 0) "MALE" else "FEMALE")
                    .bindLifecycle(activity())
                    .subscribe(Consumer<Any> {
                        layGender.setDescription(PronounUtil.getGender(position))
                        EventBusHelper.post(PersonalFlag())
                    })


        }
    }

    /**
     * Attached with doOnError to the avatar upload stream. It shows a fixed failure toast without
     * the error text.
     */
    private object AvatarUploadErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            showError(t)
        }

        private fun showError(t: Throwable) {
            Toaster.showText("修改头像失败")
        }
    }

    /**
     * Returns null when no birthday is stored. Otherwise it joins the birthday and zodiac with a
     * space, e.g. "1990-05-01" and "Taurus" give "1990-05-01 Taurus".
     */
    private fun formatBirthdayZodiac(): String? {
        return UserManager.getInstance().birthday?.let {
            "$it ${UserManager.getInstance().user.zodiac}"
        }
    }

    /**
     * Records a click under the edit_profile event with the current page name, passing the given
     * type as the type parameter.
     */
    private fun logEvent(type: String) {
        ServiceHub.statService.trackClickArgs(PageTrack.of("edit_profile", currentPageName)
                .addParam("type" to type))
    }

    override fun getLayoutResId(): Int = R.layout.activity_edit_personal_info
}
