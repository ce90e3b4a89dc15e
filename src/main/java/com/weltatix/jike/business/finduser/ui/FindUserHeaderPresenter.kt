/*
 * Inflates the find-user page header, sets up its contacts and weibo option rows, and opens
 * contact-based friend search when the contacts row is clicked. The constructor inflates and binds
 * the views before wrapping the two included rows in IncludeOptionHolder, which needs those bound
 * views. Each row's badge stays visible until its flag in the store service is true. Only the
 * contacts flag is set here, on click, after the login checks. pageName is passed on to the
 * navigator when the search opens.
 */
package com.weltatix.jike.business.finduser.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.model.api.AccountApi
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.setDrawableLeft
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.jellow.R

class FindUserHeaderPresenter(container: ViewGroup, private val pageName: String) {

    @BindView(R.id.lay_header_contacts)
    lateinit var layHeaderContacts: View
    @BindView(R.id.lay_header_weibo)
    lateinit var layHeaderWeibo: View
    @BindView(R.id.lay_private_tip)
    lateinit var layPrivateTip: RelativeLayout
    @BindView(R.id.tv_ok)
    lateinit var tvOk: TextView

    val contentView: View
    private val context: Context = container.context

    private val contactsOption: IncludeOptionHolder
    private val weiboOption: IncludeOptionHolder


    init {
        // attachToRoot is false, so the caller must add contentView to a parent itself.
        this.contentView = LayoutInflater.from(context).inflate(R.layout.header_find_user, container, false)
        ButterKnife.bind(this, contentView)

        contactsOption = IncludeOptionHolder(layHeaderContacts)
        weiboOption = IncludeOptionHolder(layHeaderWeibo)

        bindOptions()
    }

    private fun bindOptions() {
        contactsOption.tvTitle.text = "通讯录好友"
        contactsOption.tvTitle.setDrawableLeft(R.drawable.ic_share_phonebook, context.dip(24f))

        // The lambda decides visibility: the badge shows while the stored flag is missing or
        // false.
        contactsOption.tvBadge.setVisibleOrGone {
            !ServiceHub.storeService.getOrDefault("contacts_badge_shown", false)
        }

        weiboOption.tvTitle.text = "微博好友"
        weiboOption.tvTitle.setDrawableLeft(R.drawable.ic_share_weibo, context.dip(24f))

        weiboOption.tvBadge.setVisibleOrGone {
            !ServiceHub.storeService.getOrDefault("weibo_badge_shown", false)
        }

        // requireLogin wraps every click before isLoggedInFlow runs the block, and the
        // onPhoneNotBound handler passed here is empty.
        layHeaderContacts.subscribeContactsClick {
            Navigator.isLoggedInFlow(onPhoneNotBound = {}) {
                contactsOption.tvBadge.visibility = View.GONE
                ServiceHub.getStoreService().put("contacts_badge_shown", true)
                Navigator.openFindUserWithPermission(contentView.context, pageName)
            }
        }

        // Give the weibo discoverability preference a value when it is still unset
        if (UserManager.getInstance().isWeiboBound) {
            val user = UserManager.getInstance().user
            // Runs only for a weibo-bound user whose preference is null, so a true or false that
            // is already saved is left alone.
            if (user?.preferences?.undiscoverableByWeiboUser == null) {
                AccountApi.savePreference("undiscoverableByWeiboUser", false).subscribe()
            }
        }
    }

    private fun View.subscribeContactsClick(action: () -> Unit) {
        RxView.clicks(this).subscribe {
            Navigator.requireLogin(contentView.context) {
                action()
            }
        }
    }

    /**
     * Binds the title and badge views inside one included option layout. It styles the badge as a
     * yellow fill with a white stroke, and its corner radius is set to the largest float.
     */
    class IncludeOptionHolder(container: View) {

        @BindView(R.id.tv_title)
        lateinit var tvTitle: TextView
        @BindView(R.id.tv_badge)
        lateinit var tvBadge: TextView

        init {
            ButterKnife.bind(this, container)

            ViewDecorator.newStroke(R.color.jike_background_white)
                .setCornerRadius(java.lang.Float.MAX_VALUE)
                .setStrokeWidth(2f)
                .setFillColor(R.color.jike_yellow)
                .applyTo(tvBadge)
        }
    }
}
