package com.weltatix.jike.business.personalupdate.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.airbnb.lottie.LottieAnimationView
import com.jakewharton.rxbinding2.view.clicks
import io.belvinor.jellow.R
import com.weltatix.jike.business.personalupdate.create.SendingPostManager
import com.weltatix.jike.business.personalupdate.nav.PersonalUpdateEvent
import com.weltatix.jike.business.personalupdate.nav.PersonalUpdateType
import com.weltatix.jike.business.search.model.SearchParam
import com.weltatix.jike.business.unread.MeEntryRepository
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.widget.view.shimmer.ShimmerFrameLayout
import io.belvinor.android.sdk.core.view.takeIfVisible

class PostsAppBarPresenter(private val view: View, private val firstId: () -> String?, private val quickReturnFunc: () -> Unit) {

    @BindView(R.id.lay_app_bar)
    lateinit var layAppBar: View

    @BindView(R.id.iv_update_avatar_in_app_bar)
    lateinit var ivNewPersonalUpdateAvatar: ImageView

    @BindView(R.id.lav_tab_title)
    lateinit var lavTabTitle: LottieAnimationView

    @BindView(R.id.iv_camera)
    lateinit var ivCamera: View

    @BindView(R.id.iv_search)
    lateinit var ivSearch: View

    @BindView(R.id.tv_notification_count)
    lateinit var tvNotificationCount: TextView

    @BindView(R.id.layNotificationEntry)
    lateinit var layNotificationEntry: View

    @BindView(R.id.layShimmerLoading)
    lateinit var layShimmerLoading: ShimmerFrameLayout

    @BindView(R.id.iv_notification_icon)
    lateinit var ivNotificationIcon: ImageView

    private var shimmerController: ViewSlider? = null
    private var tabAnimationPlayed = false

    // Moves the loading bar while a post is being sent; progress outside 0..1 is ignored
    private val progressListener: (Float) -> Unit = { progress ->
        layShimmerLoading.takeIfVisible { progress in 0f..1f }?.apply { shimmerController?.slideTo(progress) }
    }

    init {
        ButterKnife.bind(this, view)
        StatusBarUtils.padToolbar(layAppBar)
        ivNewPersonalUpdateAvatar.visibility = View.GONE
        lavTabTitle.progress = 1f

        layNotificationEntry
                .clicks()
                .bindLifecycle(view)
                .subscribe { EventBusHelper.post(PersonalUpdateEvent(PersonalUpdateType.NOTIFICATION)) }

        layAppBar
                .clicks()
                .bindLifecycle(view)
                .subscribe { quickReturnFunc() }

        ivSearch
                .clicks()
                .bindLifecycle(view)
                .subscribe {
                    Navigator.openSearch(view.context, SearchParam.builder(SearchParam.SearchTab.USER)
                            .setWithEmpty(true)
                            .build())
                }

        ivCamera
                .clicks()
                .bindLifecycle(view)
                .subscribe {
                    EventBusHelper.post(PersonalUpdateEvent(PersonalUpdateType.STORY))
                }

        shimmerController = ViewSlider(layShimmerLoading)

        SendingPostManager.setProgressListener(listener = progressListener)

        MeEntryRepository.observeUnreadCount()
                .bindLifecycle(view)
                .subscribe {
                    tvNotificationCount.visibility = if (it > 0) View.VISIBLE else View.GONE
                    tvNotificationCount.text = if (it > 99) "99+" else it.toString()
                    ivNotificationIcon.visibility = if (it == 0) View.VISIBLE else View.GONE
                }
    }

    fun unbindCreateListener() {
        SendingPostManager.setProgressListener(null)
    }

    fun hideNewUpdateAvatar() {
        ivNewPersonalUpdateAvatar.visibility = View.GONE
    }


    fun playTabAnimation() {
        if (!tabAnimationPlayed) {
            lavTabTitle.playAnimation()
            tabAnimationPlayed = true
        }
    }

    // May be asked before the views are bound
    fun isNewUpdateAvatarVisible() = this::ivNewPersonalUpdateAvatar.isInitialized && ivNewPersonalUpdateAvatar.visibility == View.VISIBLE
}
