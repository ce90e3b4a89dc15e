/*
 * Base for notification list fragments: the list comes from RgListFragment, and the shared input
 * stays hidden until showReplyInput reveals it and binds it to a notification. The input presenter
 * is built in initView and keeps its draft across pause and resume.
 */
package com.weltatix.jike.business.notification.ui

import android.view.View
import butterknife.BindView
import com.weltatix.jike.business.notification.model.NotificationInfo
import com.weltatix.jike.ui.fragment.RgListFragment
import com.weltatix.jike.view.keyboard.CommentInputPresenter
import com.weltatix.jike.view.widget.input.InputLayout
import com.weltatix.jike.view.widget.refresh.RefreshTarget
import io.belvinor.jellow.R

/**
 * A notification list with a reply input under it: replying to a notification binds the input to
 * the comment it is about.
 */
abstract class BaseNotificationListFragment<RefreshLayout : RefreshTarget<*>> : RgListFragment<RefreshLayout>(), NotificationParamReceiver {

    @BindView(R.id.lay_input)
    lateinit var layInput: InputLayout

    private lateinit var inputHelper: CommentInputPresenter

    override fun getLayoutRes(): Int = R.layout.fragment_notification_list

    override fun initView(view: View) {
        super.initView(view)
        layInput.visibility = View.GONE
        // targetId is read from currentPageName on each access, not captured when the presenter is
        // built.
        inputHelper = object : CommentInputPresenter(requireActivity(), layInput) {
            override val targetId: String
                get() = currentPageName
        }
    }

    override fun showReplyInput(info: NotificationInfo) {
        layInput.visibility = View.VISIBLE
        layInput.requestFocus()
        inputHelper.bindComment(info)
    }

    override fun onResume() {
        super.onResume()
        // inputHelper is lateinit, so initView must have run before the first onResume or this
        // read throws.
        inputHelper.restoreDraft()
    }

    override fun onPause() {
        super.onPause()
        inputHelper.saveDraft()
    }
}
