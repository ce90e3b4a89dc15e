/*
 * Shows one hashtag. checkIntent reads the tag id and the optional topic id and refuses to open
 * without an id. setupContent wires the loading view, pull refresh, share button and create
 * button, builds the two tab fragments with the same ids, and starts the first load. loadHashTag
 * fetches the tag and binds it into the header views and HashTagHeaderRvPresenter. The retry
 * action and a pull-down both call loadHashTag too, so all three paths share one request and one
 * binding routine.
 */
package com.weltatix.jike.business.hashtag

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import butterknife.BindView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.personal.ui.LoadingPresenter
import com.weltatix.jike.business.personalupdate.create.SendingPostManager
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.server.meta.hashtag.HashTag
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.HashTagApi
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.ui.adapter.FragmentTabAdapter
import com.weltatix.jike.ui.fragment.BaseFragment
import com.weltatix.jike.view.widget.nestedscroll.NestedRefreshLayout
import io.belvinor.jellow.R

/**
 * Page of one hashtag (opened with its "id" and the "topicId" it was found in): the header with
 * its name, description, stats, background and related topics, then its hot posts and all its
 * posts in two tabs. Pulling down loads the hashtag again.
 */
class HashTagActivity : RgGenericActivity<ClientItem>() {

    @BindView(R.id.lay_nested_refresh)
    lateinit var layNestedRefresh: NestedRefreshLayout

    @BindView(R.id.iv_bg)
    lateinit var ivBg: ImageView

    @BindView(R.id.action_bar_parent)
    lateinit var actionBarParent: ViewGroup

    @BindView(R.id.btn_right)
    lateinit var btnShare: View

    @BindView(R.id.app_bar)
    lateinit var appBar: AppBarLayout

    @BindView(R.id.iv_shadow)
    lateinit var ivShadow: ImageView

    @BindView(R.id.tv_content)
    lateinit var tvContent: TextView

    @BindView(R.id.tv_description)
    lateinit var tvDescription: TextView

    @BindView(R.id.tv_subscribers_description)
    lateinit var tvSubscribersDescription: TextView

    @BindView(R.id.fab_create_original_post)
    lateinit var fabCreateOriginalPost: View

    @BindView(R.id.lay_status_container)
    lateinit var layStatusContainer: FrameLayout

    /**
     * Assigned in checkIntent, which runs before setupContent reads it.
     */
    private lateinit var tagId: String
    private var topicId: String? = null
    private var hashTag: HashTag? = null
    private lateinit var loadingPresenter: LoadingPresenter
    private lateinit var headerPresenter: HashTagHeaderRvPresenter

    override fun checkIntent(intent: Intent): Boolean {
        tagId = intent.getStringExtra("id") ?: ""
        topicId = intent.getStringExtra("topicId")
        // Example: an intent without "id" gives tagId "" and returns false. Any non-empty "id"
        // returns true, even when "topicId" is absent.
        return !TextUtils.isEmpty(tagId)
    }

    override fun getLayoutResId(): Int = R.layout.activity_hash_tag

    override fun setupContent() {
        super.setupContent()
        // The lambda is the loading view's retry action and reloads the same tag.
        loadingPresenter = LoadingPresenter(layStatusContainer) { loadHashTag() }
        headerPresenter = HashTagHeaderRvPresenter(this)
        // A pull-down repeats the whole load, and doOnTerminate in loadHashTag ends the refresh.
        layNestedRefresh.setOnRefreshListener { loadHashTag() }

        RxView.clicks(btnShare)
                .bindLifecycle(this)
                .subscribe { hashTag?.let { Navigator.shareHashTag(this, it) } }
        RxView.clicks(fabCreateOriginalPost)
                .bindLifecycle(this)
                .subscribe { SendingPostManager.openEditor(this) }

        // The tabs are built before the first load, so both fragments start with the ids from the
        // intent, not with loaded data.
        setupTabs()
        loadHashTag()
    }

    private fun setupTabs() {
        val adapter = FragmentTabAdapter<BaseFragment>(supportFragmentManager)
        // The order of adding sets the tab order: hot posts first, all posts second.
        adapter.addFragment(withTagId(HashTagDetailFragment()), getString(R.string.hash_tag_tab_hot))
        adapter.addFragment(withTagId(HashTagPostsFragment()), getString(R.string.hash_tag_tab_all))
        // Non-null assertions: the layout must contain view_pager and tab_layout, or setup throws.
        val viewPager = findViewById<ViewPager>(R.id.view_pager)!!
        viewPager.adapter = adapter
        findViewById<TabLayout>(R.id.tab_layout)!!.setupWithViewPager(viewPager)
    }

    private fun withTagId(fragment: BaseFragment): BaseFragment {
        fragment.arguments = Bundle().apply {
            putString("id", tagId)
            // A missing topicId is stored as null, so the fragments see the same absence the
            // intent had.
            putString("topicId", topicId)
        }
        return fragment
    }

    private fun loadHashTag() {
        // Trace: loading shows on subscribe. On success the tag is bound and then the container
        // hides. On failure hideLoading runs, the empty error consumer keeps the error from
        // propagating, and the views keep their previous tag. Either way doOnTerminate stops the
        // refresh.
        HashTagApi.fetchHashTag(tagId)
                .doOnSubscribe { loadingPresenter.showLoading() }
                .doOnError { loadingPresenter.hideLoading() }
                .doOnTerminate { layNestedRefresh.finishRefreshing() }
                .doOnNext {
                    bindHashTag(it)
                    // The loading container hides only after the views hold the new tag.
                    loadingPresenter.hideContainer()
                }
                .bindLifecycle(this)
                .subscribe({}, {})
    }

    private fun bindHashTag(tag: HashTag) {
        hashTag = tag
        title = tag.content
        tvContent.text = tag.content
        tvDescription.text = tag.description
        tvSubscribersDescription.text = tag.statsText
        // Without a background URL, ivBg keeps whatever it showed before.
        tag.backgroundPictureUrl?.let {
            RgGlideRequests.with(ivBg)
                    .load(it)
                    .placeholder(R.color.image_placeholder)
                    .into(ivBg)
        }
        headerPresenter.bindTag(tag)
    }

    override fun getCurrentPageName(): String = "HASHTAG"
}
