/*
 * Lets the user pick an industry by drilling down a hierarchy on a pager that cannot be swiped,
 * then saves the chosen path to the profile. setupContent fetches the top-level industries,
 * creates four list fragments and fills page 0. Each row tap calls onIndustrySelected. A parent is
 * pushed onto selectedIndustries and its children open on the next page. A leaf is kept in
 * selectedIndustry and reveals the save action. Saving sends the parent ids followed by the leaf
 * id. onBackPressed pops a parent and steps the pager back, and it only leaves the screen from
 * page 0.
 */
package com.weltatix.jike.business.personal.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.personal.domain.PersonalFlag
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.user.Industry
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.AccountApi
import com.weltatix.jike.model.api.ConfigApi
import com.weltatix.jike.ui.activity.ViewCacheActivity
import com.weltatix.jike.ui.adapter.FragmentTabAdapter
import com.weltatix.jike.view.widget.RgViewPager
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R
import kotlin.math.min

class IndustryChooserActivity : ViewCacheActivity() {

    companion object

    @BindView(R.id.tvToolbarAction)
    lateinit var mTvToolbarAction: TextView
    @BindView(R.id.view_pager)
    lateinit var mViewPager: RgViewPager

    override fun getPageName(): String = "EDIT_INDUSTRY"

    val viewPager: RgViewPager get() = mViewPager

    private val fragmentAdapter =
        FragmentTabAdapter<IndustryListFragment>(supportFragmentManager)

    override fun getLayoutResId() = R.layout.activity_industry_chooser

    private var selectedIndustry: Industry? = null
    private val selectedIndustries = arrayListOf<Industry>()

    override fun setupContent() {
        super.setupContent()
        // Pages change only from code, so the visible level stays in step with the
        // selectedIndustries stack.
        mViewPager.setCanScroll(false)
        // Fragments up to two pages away stay alive, so with pages 0 to 2 in use the earlier
        // levels keep their lists when the user steps back.
        mViewPager.offscreenPageLimit = 2

        ConfigApi.getUserProfileIndustries()
            .doOnNext {
                // Fragments are only created once the top-level list has arrived; their titles are
                // just "0" to "3".
                repeat(4) { idx -> fragmentAdapter.addFragment(IndustryListFragment(), idx.toString()) }
                viewPager.adapter = fragmentAdapter
                viewPager.setCurrentItem(0, false)

                fragmentAdapter.getFragment(0).showIndustries(it)

                // The extra option on page 0 is offered only when the current user already has a
                // non-empty industry.
                if (UserManager.getInstance().user.industry?.isNotEmpty() == true) {
                    fragmentAdapter.getFragment(0).showNoneOption()
                }
            }
            .bindLifecycle(activity())
            .subscribe()
    }

    override fun setupToolbar(toolbar: Toolbar) {
        super.setupToolbar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        mTvToolbarAction.text = ResUtil.getString(R.string.save)
        mTvToolbarAction.setTextColor(color(R.color.jike_text_dark_gray))
        // Stays hidden until a leaf is tapped, so a save can never be sent without a final level.
        mTvToolbarAction.visibility = View.GONE
        RxView.clicks(mTvToolbarAction)
            .bindLifecycle(activity())
            .subscribe {
                selectedIndustry?.run {
                    // Ids are ordered top-down: parents with ids 3 and 17 and leaf 42 give [3, 17,
                    // 42].
                    submitIndustries(this@IndustryChooserActivity.selectedIndustries.map { it.id }.toMutableList().apply { add(id) })
                }
            }
    }

    fun onIndustrySelected(selectedIndustry: Industry) {
        if (selectedIndustry.isLastLevel()) {
            mTvToolbarAction.visibility = View.VISIBLE
            this.selectedIndustry = selectedIndustry
        } else {
            selectedIndustries.add(selectedIndustry)
            // The pager moves before the fragment lookup below, so currentItem already names the
            // next page. The index is capped at 2, so a parent tapped on page 2 refills page 2.
            mViewPager.setCurrentItem(min(mViewPager.currentItem + 1, 2), true)

            val nextFragment = fragmentAdapter.getFragment(mViewPager.currentItem)
            nextFragment.showIndustries(
                selectedIndustry.children,
                selectedIndustries.map { it.name }.filterNotNull().joinToString("-")
            )
        }
    }

    /**
     * Once the edit emits, the result carries the user's industry as read at that moment, and a
     * PersonalFlag is posted before the screen closes.
     */
    fun submitIndustries(selectedIds: List<Int>) {
        AccountApi.editProfileField("industries", selectedIds)
            .doOnNext {
                Intent().run {
                    putExtra("data", UserManager.getInstance().user.industry)
                    setResult(Activity.RESULT_OK, this)
                }
                EventBusHelper.post(PersonalFlag())
                finish()
            }
            .bindLifecycle(activity())
            .subscribe()
    }

    override fun onBackPressed() {
        // Hides save on every back step, because leaving the current page also leaves its leaf
        // choice.
        mTvToolbarAction.visibility = View.GONE
        // Page n holds the children of the n-th parent, so one parent is popped per step back; the
        // guard keeps an empty stack on page 0 from failing.
        if (!selectedIndustries.isEmpty())
            selectedIndustries.removeAt(selectedIndustries.size - 1)
        if (mViewPager.currentItem == 0) {
            super.onBackPressed()
        } else {
            mViewPager.setCurrentItem(mViewPager.currentItem - 1, true)
        }
    }
}
