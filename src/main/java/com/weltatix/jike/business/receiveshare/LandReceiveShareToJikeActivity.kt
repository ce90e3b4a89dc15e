/*
 * Receives ACTION_SEND and ACTION_SEND_MULTIPLE share intents and forwards the shared text or
 * image URIs to the post-creation screen, then closes itself. setupContent picks a handler by
 * action and MIME type; each handler puts its payload under its own extra key, passes the intent
 * through prepareIntent and starts it. A single-image share first goes to handleInputContentShare,
 * which may instead post the URI over the event bus to an open message or comment screen. finish()
 * runs on every path, including a disabled account service or an unmatched intent.
 */
package com.weltatix.jike.business.receiveshare

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.weltatix.jike.business.comment.ui.CommentDetailActivity
import com.weltatix.jike.business.comment.ui.MessageActivity
import com.weltatix.jike.business.personalupdate.create.ui.CreatePostPrepareActivity
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.activity.ActivityTracker
import com.weltatix.jike.core.activity.NoEasterEggActivity
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.ui.activity.ViewCacheActivity

class LandReceiveShareToJikeActivity : ViewCacheActivity(), NoEasterEggActivity {
    companion object {
        /**
         * Screens that receive keyboard image shares in place; matched with isInstance, so
         * subclasses of these screens also count.
         */
        private val targetActivities = listOf(MessageActivity::class.java, CommentDetailActivity::class.java)
    }

    private var username: String? = null
    /**
     * Every handler launches this one screen, whatever kind of content was shared.
     */
    private val targetActivityClass: Class<*> = CreatePostPrepareActivity::class.java

    override fun setupContent() {
        // With the account service disabled nothing is forwarded and the activity only finishes.
        if (ServiceHub.accountService.isEnabled) {
            val intent = this.intent
            val action = intent.action
            val type = intent.type
            username = intent.getStringExtra("username")

            if (type != null) {
                if (TextUtils.equals(Intent.ACTION_SEND, action)) {
                    // Matched by prefix, so "text/plain" and "text/html" both go to the text path;
                    // types such as "video/mp4" match neither branch and are dropped.
                    if (type.startsWith("text/")) {
                        handleTextShare(intent)
                    } else if (type.startsWith("image/")) {
                        // 从 Gboard 分享内容
                        if (!handleInputContentShare(intent))
                        // 从普通图片分享内容
                            handleImageShare(intent)
                    }
                } else if (TextUtils.equals(Intent.ACTION_SEND_MULTIPLE, action)) {
                    // 多图分享
                    handleMultiImageShare(intent)
                }
            }
        }
        // Runs after any launch or event post, so this activity never stays in the back stack.
        finish()
    }


    private fun handleTextShare(intent: Intent): Boolean {
        // A missing EXTRA_TEXT returns false and nothing starts; setupContent ignores the result.
        val ret = intent.getStringExtra(Intent.EXTRA_TEXT)
        if (ret != null) {
            val launchIntent = Intent(this, targetActivityClass)
            launchIntent.putExtra("oneStepText", ret)
            prepareIntent(launchIntent)
            startActivity(launchIntent)
            return true
        }
        return false
    }

    private fun handleImageShare(intent: Intent): Boolean {
        val uri = intent.getParcelableExtra<Uri?>(Intent.EXTRA_STREAM)
        if (uri != null) {
            val launchIntent = Intent(this, targetActivityClass)
            // The single URI is stored as a Parcelable under "oneStepUrl", unlike the list key
            // used for multi-image shares.
            launchIntent.putExtra("oneStepUrl", uri)
            prepareIntent(launchIntent)
            startActivity(launchIntent)
            return true
        }
        return false
    }

    private fun handleMultiImageShare(intent: Intent): Boolean {
        val uris = intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
        if (uris != null) {
            val launchIntent = Intent(this, targetActivityClass)
            // A present but empty list still launches the post screen.
            launchIntent.putExtra("oneStepUrls", uris)
            prepareIntent(launchIntent)
            startActivity(launchIntent)
            return true
        }
        return false
    }

    private fun handleInputContentShare(intent: Intent): Boolean {
        // 从 Gboard 分享内容
        intent.getParcelableExtra<Uri?>(Intent.EXTRA_STREAM)?.run {
            // The first run yields the URI only when its authority equals this fixed string and
            // the top tracked activity is one of targetActivities; otherwise it yields null, the
            // second run is skipped, false is returned and setupContent falls back to
            // handleImageShare.
            if (TextUtils.equals("com.google.android.inputmethod.latin.inputcontent", authority)) {
                if (targetActivities.any { it.isInstance(ActivityTracker.instance.topActivity) }) this else null
            } else null
        }?.run {
            // The !! holds here because isInstance(null) is false, so the match above implies a
            // non-null top activity.
            val activity = ActivityTracker.instance.topActivity!!
            val via = (activity as RgGenericActivity<*>).currentPageName
            ServiceHub.statService.trackViewWithMap(ClientItem(), "gboard_input_egg", mapOf("page_name" to via))

            // Inside this run block, this is the URI, which is posted wrapped in ShareData.
            EventBusHelper.post(ShareData(this))
            return true
        }
        return false
    }

    /**
     * Called on every launch intent just before startActivity; adds no extras.
     */
    private fun prepareIntent(intent: Intent) {
        // 暂不附加额外参数
    }
}
