/*
 * Shows a user's profile details tab: basic info, industry, bio, school and up to four medals, or
 * a placeholder when the profile is empty. handleIntent must run before loadData so that username
 * is set for the fallback request. loadData takes the user from the parent PersonalFragment when
 * it has one, otherwise fetches it by username, and both paths end in bindAll. Each section is
 * shown or hidden through takeIfVisible, and its content is filled only when its condition holds.
 * The location name arrives asynchronously, so basic info is bound after the other sections.
 */
package com.weltatix.jike.business.personal.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.personal.widget.MedalView
import com.weltatix.jike.business.personal.widget.PersonalSectionLayout
import com.weltatix.jike.core.function.ActionCallback
import com.weltatix.jike.core.scaffold.adapter.PageSmoothScroller
import com.weltatix.jike.data.server.meta.user.Medal
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.helper.PlaceholderViews
import com.weltatix.jike.model.api.AccountApi
import com.weltatix.jike.model.api.LocationApi
import com.weltatix.jike.ui.fragment.BaseFragment
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

/**
 * 个人资料
 */
class PersonalProfileFragment : BaseFragment() {

    companion object

    @BindView(R.id.lay_container)
    lateinit var layContainer: ViewGroup
    @BindView(R.id.lay_basic_info)
    lateinit var layBasicInfo: PersonalSectionLayout
    @BindView(R.id.tv_basic_info_title)
    lateinit var tvBasicInfoTitle: TextView
    @BindView(R.id.tv_basic_info_content)
    lateinit var tvBasicInfoContent: TextView
    @BindView(R.id.lay_industry)
    lateinit var layIndustry: PersonalSectionLayout
    @BindView(R.id.lay_bio)
    lateinit var layBio: PersonalSectionLayout

    // 教育经历
    @BindView(R.id.lay_school)
    lateinit var laySchool: PersonalSectionLayout
    @BindView(R.id.tv_school_name)
    lateinit var tvSchoolName: TextView

    // 个人成就
    @BindView(R.id.lay_medal)
    lateinit var layMedal: PersonalSectionLayout
    @BindView(R.id.lay_medals_content)
    lateinit var layMedalContent: ViewGroup
    @BindView(R.id.lay_medal_container)
    lateinit var layMedalContainer: LinearLayout
    @BindView(R.id.tv_more_medals_count)
    lateinit var tvMoreMedalsCount: TextView

    /**
     * Read from the fragment arguments; becomes an empty string when the "username" argument is
     * missing.
     */
    private lateinit var username: String
    private var user: User? = null
    /**
     * Created at most once and then reused, so later binds only switch its visibility.
     */
    private var emptyView: View? = null

    override fun getPageName(): String = "PERSONAL_PAGE_PROFILE"

    override fun isPageTrackingEnabled(): Boolean {
        return false
    }

    override fun isLoadOnVisible() = true

    override fun getLayoutRes() = R.layout.framgment_personal_profile

    override fun handleIntent(intent: Intent) {
        withArguments(ActionCallback {
            username = it.getString("username") ?: ""
        })
    }

    override fun initView(view: View) {
        // Gives the overflow medal count a rounded fill background.
        ViewDecorator.newCornerFill(R.color.text_light_gray_ar20)
                .setRadius(Float.MAX_VALUE)
                .bind(tvMoreMedalsCount)
        loadIfVisible()
    }

    override fun loadData() {
        // Reuses the user the parent already holds and skips a second request; the network fetch
        // runs only when the parent is not a PersonalFragment or has no user yet.
        user = (parentFragment as? PersonalFragment)?.user
        user?.let {
            bindAll(it)
        } ?: run {
            AccountApi.getProfile(username)
                    .map { it.user }
                    .subscribe {
                        // Caches the fetched user before binding it.
                        user = it
                        bindAll(it)
                    }
        }
    }

    private fun bindAll(user: User) {
        // The empty view is bound first, then medals, then the text sections.
        bindEmptyView(user)
        bindMedals(user)
        bindUserInfo(user)
    }

    @SuppressLint("SetTextI18n")
    private fun bindUserInfo(user: User) {
        // basic info is bound once for each location name the stream emits, so it can fill in
        // after the sections below.
        LocationApi.getUserLocationName(user)
                .doOnNext { bindBasicInfo(user, it) }
                .subscribe()
        bindSection(layIndustry, user.industry)
        bindSection(layBio, user.bio)
        laySchool.takeIfVisible { user.school != null }?.let {
            val school = user.school!!
            val year = school.enrollmentYear
            // Example: enrollmentYear 2018 with major "CS" gives "2018级 CS". A null or
            // non-positive year leaves only the major, and when that is also null only the school
            // name is shown.
            val schoolAssistantContent = if (null != year && 0 < year) {
                year.toString() + "级 " + (school.major ?: "")
            } else {
                school.major
            }
            // The school name goes on the first line and the year/major text on the second.
            tvSchoolName.text = schoolAssistantContent?.let { school.name + "\n" + it } ?: school.name
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindMedals(user: User) {
        // Returns early with the medal section hidden when the user has no medals.
        val medals = layMedal.takeIfVisible { user.medals.isNotEmpty() }?.let {
            user.medals
        } ?: return
        // Clears the medal views from any earlier bind so that rebinding does not add duplicates.
        layMedalContainer.removeAllViews()
        val maxVisibleCount = 4
        // Example: with 6 medals the first 4 are shown and the count text reads "2+".
        medals.subList(0, minOf(medals.size, maxVisibleCount)).forEach {
            val v = MedalView(rgActivity)
            v.setMedalSize(activity!!.dip(46f))
            v.setData(it)
            layMedalContainer.addView(v)
            (v.layoutParams as LinearLayout.LayoutParams).apply {
                // Only the first medal has no left margin, which gives 8dp between neighbours;
                // every medal gets an 8dp right margin.
                leftMargin = if (layMedalContainer.getChildAt(0) == v) 0 else activity!!.dip(8f)
                rightMargin = activity!!.dip(8f)
                v.layoutParams = this
            }
        }
        // The overflow count is visible only when there are more than four medals.
        tvMoreMedalsCount.takeIfVisible { medals.size > maxVisibleCount }?.text = "${medals.size - maxVisibleCount}+"
        RxView.clicks(layMedalContent).subscribe {
            // The detail page receives the full medal list, not only the four that are shown.
            Navigator.openMedalDetail(rgActivity, medals as ArrayList<Medal>)
        }
    }

    private fun bindBasicInfo(user: User, locationName: String?) {
        val genderDescription = user.genderDescription()
        val zodiacDescription = user.zodiac
        val relationDescription = user.relationshipState?.text

        // Hides basic info and returns when gender, location, zodiac and relationship are all null
        // or empty.
        layBasicInfo.takeIfVisible {
            listOf(genderDescription, locationName, zodiacDescription, relationDescription).any { it.isNullOrEmpty().not() }
        } ?: return

        // mapOf keeps insertion order, so each title lines up with its value on the same row.
        // Empty entries are dropped from both columns together: with only gender and location set,
        // the titles are "性别\n所在地".
        mapOf("性别" to genderDescription, "情感" to relationDescription, "星座" to zodiacDescription, "所在地" to locationName)
                .filter { it.value.isNullOrEmpty().not() }
                .let {
                    tvBasicInfoTitle.text = it.keys.joinToString("\n")
                    tvBasicInfoContent.text = it.values.joinToString("\n")
                }
    }

    private fun bindEmptyView(user: User) {
        // The placeholder is built only the first time an empty profile is bound. On the current
        // user's own profile it has a button that opens the profile editor; on any other profile
        // it shows text only.
        if (null == emptyView && user.isProfileEmpty) {
            emptyView = if (UserManager.getInstance().isCurrentUser(user)) {
                PlaceholderViews.createEmptyViewWithButton(
                        layContainer, R.drawable.illustration_personal_tab_detail_profile, "让更多志趣相投的人认识你",
                        "完善个人资料", R.drawable.ic_personal_tab_edit
                ) {
                    Navigator.openActivity(rgActivity, EditPersonalInfoActivity::class.java)
                }
            } else {
                PlaceholderViews.createEmptyView(layContainer, "让更多志趣相投的人认识你", 30, R.drawable.illustration_personal_tab_detail_profile)
            }
            layContainer.addView(emptyView)
        }
        emptyView?.let {
            // Shown while the profile is empty and hidden once it is not.
            it.setVisibleOrGone { user.isProfileEmpty }
        }
    }

    private fun bindSection(layout: PersonalSectionLayout, content: String?) {
        // content is non-null inside the let because the visibility check passed only for
        // non-empty text.
        layout.takeIfVisible { content.isNullOrEmpty().not() }?.let {
            it.setContentText(content!!)
        }
    }

    override fun scrollToTop(onReadyCallback: PageSmoothScroller.ScrollCallback?) {
        // Registers the scroll callback only while the fragment is added.
        if (isFragmentAdded) {
            recyclerView?.addSwitchCallback(onReadyCallback)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
