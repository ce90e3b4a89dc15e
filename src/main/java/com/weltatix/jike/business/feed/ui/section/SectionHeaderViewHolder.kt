/*
 * Renders a section header row. onBind sets the background by view type, gives topic member
 * sections a role icon and larger title, and configures an optional menu. bindViews subscribes the
 * icon, the expand area and the menu text once, and each click invokes the current menuAction.
 * bindMenu rebuilds menuAction on every bind that shows the menu. The action either opens the
 * header's terms URL, with tracking for topic admin applications, or shows a dialog that removes
 * the section's items and calls PersonalUpdateApi.dismissUpdateSection.
 */
package com.weltatix.jike.business.feed.ui.section

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.section.Section
import com.weltatix.jike.data.server.meta.section.SectionHeader
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.mapNonNull
import com.weltatix.jike.model.api.PersonalUpdateApi
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.view.widget.dialog.MultiStepMenuDialog
import com.weltatix.jike.view.widget.multistep.StepItem
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.drawable
import io.belvinor.android.sdk.core.view.setDrawableLeft
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.jellow.R

class SectionHeaderViewHolder(itemView: View, host: ItemList<*>) : SectionViewHolder<SectionHeader>(itemView, host) {

    @BindView(R.id.tv_title)
    lateinit var tvTitle: TextView
    @BindView(R.id.expand_menu)
    lateinit var expandMenu: View
    @BindView(R.id.iv_menu)
    lateinit var ivMenu: ImageView
    @BindView(R.id.tv_menu)
    lateinit var tvMenu: TextView
    @BindView(R.id.lay_container)
    lateinit var layContainer: View

    /**
     * Stays null until a bind shows the menu, so clicks before then do nothing.
     */
    private var menuAction: ((View) -> Unit)? = null

    override fun bindViews() {
        super.bindViews()
        // The icon and the expand area share one stream, and both pass ivMenu to the action.
        ivMenu.clicks()
                .mergeWith(expandMenu.clicks())
                .mapNonNull { data }
                .subscribe { menuAction?.invoke(ivMenu) }

        tvMenu.clicks()
                .mapNonNull { data }
                .subscribe { menuAction?.invoke(tvMenu) }
    }

    override fun onBind(data: SectionHeader?, item: SectionHeader, position: Int) {
        super.onBind(data, item, position)
        applyBackground(item)
        bindTitle(item)
        bindMenu(item)
    }

    private fun applyBackground(item: SectionHeader) {
        // Only SEARCH gets gray; every other type, null included, gets white.
        val bg = when (item.sectionViewType) {
            "SEARCH" -> R.color.jike_background_gray
            else -> R.color.jike_background_white
        }
        layContainer.setBackgroundColor(layContainer.context.color(bg))
    }

    private fun bindTitle(item: SectionHeader) {
        tvTitle.setText(item.title)
        // Any topic member type not matched below falls back to the excellent contributor icon.
        // The icon is set with dip(24f) and dip(5f), and the text becomes 16sp.
        if (Section.isTopicInvolvedSection(item.sectionViewType)) {
            val icon = when (item.sectionViewType) {
                "TOPIC_CREATOR" -> R.drawable.ic_topic_subscriber_creator
                "TOPIC_ADMIN" -> R.drawable.ic_topic_subscriber_admin
                "ACTIVE_USER" -> R.drawable.ic_topic_subscriber_activist
                "RECENT_SUBSCRIBER" -> R.drawable.ic_topic_subscriber_recent_subscriber
                "TOPIC_TALENT" -> R.drawable.ic_topic_subscriber_topic_talent
                else -> R.drawable.ic_topic_subscriber_excellent_contributor
            }
            tvTitle.setDrawableLeft(tvTitle.context.drawable(icon), context2.dip(24f), context2.dip(5f))
            tvTitle.textSize = 16f
        } else {
            tvTitle.textSize = 14f
            // Clearing drawables matters because a reused holder may still carry a role icon from
            // a topic header.
            tvTitle.setCompoundDrawables(null, null, null, null)
        }
    }

    private fun bindMenu(data: SectionHeader) {
        ivMenu.setVisibleOrGone { shouldShowMenu(data) }
        expandMenu.setVisibleOrGone { shouldShowMenu(data) }
        tvMenu.setVisibleOrGone { shouldShowMenu(data) }

        if (!shouldShowMenu(data)) {
            return
        }

        // Cleared first so that only TOPIC_ADMIN shows termsTitle. Otherwise other types would
        // keep text from an earlier bind.
        tvMenu.text = null
        // POPULAR_UPDATES_SECTION and TOPIC_TALENT get a blue query icon. TOPIC_ADMIN gets a blue
        // right arrow plus its terms title. Anything else reaches here only through
        // DISMISS_SECTION and gets an untinted down arrow.
        when (data.sectionViewType) {
            "POPULAR_UPDATES_SECTION",
            "TOPIC_TALENT" -> {
                ivMenu.setImageResource(R.drawable.ic_navbar_query)
                ivMenu.setColorFilter(ivMenu.context.color(R.color.blue))
            }
            "TOPIC_ADMIN" -> {
                ivMenu.setImageResource(R.drawable.ic_common_arrow_right)
                ivMenu.setColorFilter(context2.color(R.color.blue))
                tvMenu.text = data.termsTitle
            }
            else -> {
                ivMenu.setImageResource(R.drawable.ic_common_arrow_down)
                ivMenu.clearColorFilter()
            }
        }

        // Without a terms url the menu offers to dismiss the section
        menuAction = {
            if (data.termsUrl.isNullOrEmpty()) {
                showDismissMenu(it)
            } else {
                Navigator.openUrlAsync(it.context, data.termsUrl)
                if (data.sectionViewType == "TOPIC_ADMIN") {
                    // Assumes the view's context resolves to an RgGenericActivity; any other host
                    // makes this cast throw.
                    val pageName = (ContextUtils.getActivity(it.context) as RgGenericActivity<*>).currentPageName
                    ServiceHub.statService.trackClickArgs(PageTrack.FACTORY.of("apply_for_topic_admin", pageName)
                            .addParam("url" to data.termsUrl))
                }
            }
        }
    }

    /**
     * Worked cases: a dropdown containing DISMISS_SECTION gives true for any type, and
     * TOPIC_TALENT gives true. TOPIC_ADMIN with termsTitle "Apply" gives true, but with a null or
     * empty title gives false. Every other case gives false.
     */
    private fun shouldShowMenu(data: SectionHeader): Boolean {
        if (data.dropdownItems.contains("DISMISS_SECTION") ||
                listOf("POPULAR_UPDATES_SECTION",
                        "TOPIC_TALENT")
                        .contains(data.sectionViewType)
        ) {
            return true
        }
        return if (data.sectionViewType == "TOPIC_ADMIN") {
            data.termsTitle.isNullOrEmpty().not()
        } else {
            false
        }
    }


    /**
     * Zero margin applies to the header at position 1 of a popular updates section and to SEARCH
     * headers. Every other header gets the divider height.
     */
    override fun getCustomMargin(position: Int): Int {
        return if (Section.isPopularUpdatesSection(data.sectionName) && position == 1) {
            0
        } else if (data.sectionViewType == "SEARCH") {
            0
        } else {
            ResUtil.getDimensionPixelSize(R.dimen.list_msg_divider_height)
        }
    }

    private fun showDismissMenu(it: View) {
        MultiStepMenuDialog(it)
                .addSelection(MultiStepMenuDialog.Selection(StepItem(R.drawable.ic_dismiss_recommend_topic, ResUtil.getString(R.string.reduce_this_recommend))) {
                    assert(data != null)
                    // Removes data.itemsCount entries starting at this holder's position, so the
                    // count decides how much of the section disappears.
                    adapterRaw.removeItemsAt(position, data.itemsCount)
                    ServiceHub.statService.trackClickWithMap(data, "recommend_message_dislike", mapOf("feed_type" to data.type))
                    // Runs after the local removal and the tracking call, so the list changes
                    // before this request is made.
                    PersonalUpdateApi.dismissUpdateSection()
                })
                .show()
    }

}
