package com.weltatix.jike.global

import com.weltatix.jike.core.util.ViewUtils

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.google.android.flexbox.FlexboxLayout
import com.weltatix.jike.business.chat.ui.GroupChatAvatarActivity
import com.weltatix.jike.business.chat.ui.GroupChatDetailActivity
import com.weltatix.jike.business.chat.ui.GroupChatIntroduceDetailActivity
import com.weltatix.jike.business.chat.ui.PokeListFragment
import com.weltatix.jike.business.collect.CollectListFragment
import com.weltatix.jike.business.comment.ui.CommentConversationActivity
import com.weltatix.jike.business.comment.ui.CommentDetailActivity
import com.weltatix.jike.business.comment.ui.CommentLaunchParams
import com.weltatix.jike.business.comment.ui.MessageActivity
import com.weltatix.jike.business.finduser.ui.FindUserFragment
import com.weltatix.jike.business.finduser.ui.FindUserListFragment
import com.weltatix.jike.business.hashtag.HashTagActivity
import com.weltatix.jike.business.launch.ui.SplashActivity
import com.weltatix.jike.business.lbs.ui.PoiAroundOriginalPostsActivity
import com.weltatix.jike.business.login.newui.InviteCodeFragment
import com.weltatix.jike.business.login.ui.BindPhoneActivity
import com.weltatix.jike.business.login.ui.BindPhoneConfig
import com.weltatix.jike.business.login.ui.LoginDialogActivity
import com.weltatix.jike.business.login.ui.PreLoginActivity
import com.weltatix.jike.business.login.ui.LoginFragment
import com.weltatix.jike.business.login.ui.LoginWithPhoneCodeActivity
import com.weltatix.jike.business.login.widget.SinglePlatformLoginView
import com.weltatix.jike.business.main.ui.MainActivity
import com.weltatix.jike.business.main.ui.TopicListByIdsFragment
import com.weltatix.jike.business.main.ui.mytopics.MyTopicsActivity
import com.weltatix.jike.business.main.ui.topicdetail.TopicActivity
import com.weltatix.jike.business.map.FootprintEvent
import com.weltatix.jike.business.map.MapDetailActivity
import com.weltatix.jike.business.map.data.Footprint
import com.weltatix.jike.business.me.ui.MeFragment
import com.weltatix.jike.business.notification.ui.MyNotificationsFragment
import com.weltatix.jike.business.notification.ui.SystemNotificationFragment
import com.weltatix.jike.business.personal.ui.EditPersonalInfoActivity
import com.weltatix.jike.business.personal.ui.EditSchoolInfoActivity
import com.weltatix.jike.business.personal.ui.MedalDetailActivity
import com.weltatix.jike.business.personalupdate.create.ui.CreatePostPrepareActivity
import com.weltatix.jike.business.personalupdate.create.ui.RepostMessageActivity
import com.weltatix.jike.business.personalupdate.domain.SendingOriginalPost
import com.weltatix.jike.business.picture.model.PictureChoice
import com.weltatix.jike.business.picture.model.PicturePayload
import com.weltatix.jike.business.picture.ui.ImagePickDetailActivity
import com.weltatix.jike.business.picture.ui.PictureActivity
import com.weltatix.jike.business.question.ui.AnswerDetailActivity
import com.weltatix.jike.business.question.ui.CreateAnswerActivity
import com.weltatix.jike.business.question.ui.QuestionDetailActivity
import com.weltatix.jike.business.search.model.SearchParam
import com.weltatix.jike.business.search.ui.SearchActivity
import com.weltatix.jike.business.search.ui.SearchSingleModeActivity
import com.weltatix.jike.business.setting.ui.NewSettingFragment
import com.weltatix.jike.business.sso.share.helper.AppShareHelper
import com.weltatix.jike.business.sso.share.helper.HashTagShareHelper
import com.weltatix.jike.business.sso.share.helper.HybridPayloadShareHelper
import com.weltatix.jike.business.sso.share.helper.TopicShareHelper
import com.weltatix.jike.business.sso.share.helper.message.AnswerShareHelper
import com.weltatix.jike.business.sso.share.helper.message.OfficialMessageShareHelper
import com.weltatix.jike.business.sso.share.helper.message.OriginalPostHelper
import com.weltatix.jike.business.sso.share.helper.message.QuestionHelper
import com.weltatix.jike.business.sso.share.helper.message.RepostHelper
import com.weltatix.jike.business.sso.ui.ShareProfileCardActivity
import com.weltatix.jike.business.story.ui.StoryListActivity
import com.weltatix.jike.business.upgrade.UpgradeService
import com.weltatix.jike.business.user.ui.UserListActivity
import com.weltatix.jike.business.user.ui.UserTopicListFragment
import com.weltatix.jike.business.video.ui.activity.VideoMessageActivity
import com.weltatix.jike.business.video.ui.activity.VideoPreviewActivity
import com.weltatix.jike.business.video.ui.activity.videolist.VideoListActivity
import com.weltatix.jike.business.web.ui.WebActivity
import com.weltatix.jike.core.Global
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.activity.ActivityTracker
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.route.UriRouter
import com.weltatix.jike.core.toast.DialogManager
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.DeviceRom
import com.weltatix.jike.core.util.AndroidVersion
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.core.util.IntentUtil
import com.weltatix.jike.core.util.Nulls
import com.weltatix.jike.core.util.PermissionUtil
import com.weltatix.jike.core.util.RxUtils
import com.weltatix.jike.core.util.SystemUtil
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.explore.CalendarCard
import com.weltatix.jike.data.server.meta.explore.ExploreCard
import com.weltatix.jike.data.server.meta.explore.PostCard
import com.weltatix.jike.data.server.meta.explore.QuestionCard
import com.weltatix.jike.data.server.meta.explore.TopicCard
import com.weltatix.jike.data.server.meta.hashtag.HashTag
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.data.server.meta.type.message.Answer
import com.weltatix.jike.data.server.meta.type.message.Comment
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.data.server.meta.type.message.OfficialMessage
import com.weltatix.jike.data.server.meta.type.message.OriginalPost
import com.weltatix.jike.data.server.meta.type.message.Question
import com.weltatix.jike.data.server.meta.type.message.Repost
import com.weltatix.jike.data.server.meta.type.message.UgcMessage
import com.weltatix.jike.data.server.meta.user.Medal
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.helper.ImageUtil
import com.weltatix.jike.helper.RegexPatterns
import com.weltatix.jike.helper.UriUtils
import com.weltatix.jike.loading.LoadingTransformer
import com.weltatix.jike.hybrid.HybridPayloadShare
import com.weltatix.jike.ui.activity.FullScreenFragmentActivity
import com.weltatix.jike.ui.activity.RgFragHubActivity
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.ui.page.PageNameProvider
import com.weltatix.jike.ui.fragment.BaseFragment
import com.weltatix.jike.video.VideoNetworkHelper
import com.weltatix.jike.video.model.VideoListParam
import com.weltatix.jike.video.ui.AutoPlayTarget
import com.weltatix.jike.video.ui.CloseFullNotifier
import com.weltatix.jike.video.ui.VideoPlayerManager
import com.weltatix.jike.video.ui.animation.TransitionAnimator
import com.weltatix.jike.view.widget.AnimatedBottomSheetDialog
import com.weltatix.jike.widget.view.slicetext.TextSlice
import com.weltatix.jike.widget.view.slicetext.span.ColorClickSpan
import com.yalantis.ucrop.UCrop
import io.belvinor.android.sdk.attr.bundleOf
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.startServiceCompat
import io.belvinor.jellow.R
import java.io.File
import java.net.URISyntaxException
import java.util.ArrayList
import kotlinx.android.synthetic.main.dialog_login.view.tvTips
import kotlinx.android.synthetic.main.layout_login_container.view.weiboGroup
import io.reactivex.Maybe
import io.reactivex.Single
import org.joor.Reflect

object Navigator {

    /**
     * Maps a login platform key to an optional click callback; all four defaults are null.
     * createLoginContainer only adds icons for "phone" and "more", so with this map the sheet
     * shows one phone icon. The map has four entries, so the two-platform edge margin does not
     * apply, and because it contains "weibo" the weibo group stays visible.
     */
    val defaultPlatforms: Map<String, (() -> Unit)?> = mapOf(
            "wechat" to null,
            "qq" to null,
            "phone" to null,
            "weibo" to null
    )

    /**
     * Reads the "id" string extra written by openAnswerDetail, openQuestionDetail, openTopicById,
     * openHashTagDetail and openPoiAroundPosts; returns null when the key is absent.
     */
    @JvmStatic
    fun getIdExtra(intent: Intent): String? = intent.getStringExtra("id")

    /**
     * Reads the "ref" string extra that openTopicById and openProfile write.
     */
    @JvmStatic
    fun getRefExtra(intent: Intent): String? = intent.getStringExtra("ref")

    /**
     * Reverses the JSON encoding openTopicById applies to refRemark. The value is decoded into a
     * plain Any, so the caller's original class is not rebuilt.
     */
    @JvmStatic
    fun getRefRemarkExtra(intent: Intent): Any? = JsonUtil.fromJson(intent.getStringExtra("refRemark"), Any::class.java)

    /**
     * Reads the "type" string extra; getSearchOptionExtra falls back to the same key when no
     * SearchParam parcelable is present.
     */
    @JvmStatic
    fun getTypeExtra(intent: Intent): String? = intent.getStringExtra("type")

    /**
     * True only when the "share" extra is the exact string "true". The comparison uses the string
     * form, so a Boolean extra stored under this key does not count.
     */
    @JvmStatic
    fun isShareIntent(intent: Intent): Boolean = true.toString() == intent.getStringExtra("share")

    /**
     * Reads a parcelable Topic under "topic"; null when the key is absent.
     */
    fun getTopicExtra(intent: Intent): Topic? = intent.getParcelableExtra("topic")

    /**
     * Reads the "message" parcelable that openVideoMessage, openRepostMessage and openMessageLink
     * put; getUgcMessageExtra reads the same key with a narrower type.
     */
    @JvmStatic
    fun getMessageExtra(intent: Intent): Message? = intent.getParcelableExtra("message")

    /**
     * Same "message" key as getMessageExtra, typed as UgcMessage for screens that only handle
     * user-generated messages.
     */
    @JvmStatic
    fun getUgcMessageExtra(intent: Intent): UgcMessage? = intent.getParcelableExtra("message")

    /**
     * Reads the "question" parcelable put by openCreateAnswer.
     */
    @JvmStatic
    fun getQuestionExtra(intent: Intent): Question? = intent.getParcelableExtra("question")

    /**
     * Never returns null. It prefers a ready SearchParam, then rebuilds one from loose string
     * extras, then falls back to integrated search.
     */
    @JvmStatic
    fun getSearchOptionExtra(intent: Intent): SearchParam {
        // openSearch always stores the whole SearchParam under "searchOption", so intents built by
        // this object return here.
        val searchOption = intent.getParcelableExtra<SearchParam>("searchOption")
        if (searchOption != null) return searchOption

        // Fallback for intents that carry plain "type" and "keywords" strings instead of a
        // SearchParam parcelable.
        return try {
            val type = intent.getStringExtra("type")
            val keywords = intent.getStringExtra("keywords")
            // A missing "type" or "keywords" becomes an empty string before fromKey and
            // setKeyword, so null never reaches the builder.
            SearchParam.builder(SearchParam.fromKey(type ?: "")).setKeyword(keywords ?: "").build()
        } catch (ignore: Exception) {
            // Anything fromKey or the builder throws, such as an unknown type key, is caught and
            // replaced by an integrated-search parameter.
            SearchParam.createIntegrated().build()
        }
    }


    /**
     * Passes the list under "medal_list"; the ArrayList type is required by
     * putParcelableArrayListExtra.
     */
    @JvmStatic
    fun openMedalDetail(context: Context, medals: ArrayList<Medal>) {
        val intent = Intent(context, MedalDetailActivity::class.java)
                .putParcelableArrayListExtra("medal_list", medals)
        startIntent(context, intent)
    }

    /**
     * Opens for a result, so the context must unwrap to an Activity; startActivityForResult casts
     * it.
     */
    @JvmStatic
    fun openEditSchoolInfo(context: Context, onlySearch: Boolean, requestCode: Int) {
        val intent = Intent(context, EditSchoolInfoActivity::class.java).putExtra("is_only_search", onlySearch)
        startActivityForResult(context, intent, requestCode)
    }

    /**
     * Reuses the picture viewer with GroupChatAvatarActivity as the host instead of
     * PictureActivity. The conversation travels in the extra bundle beside "pictureOption".
     */
    fun openGroupChatAvatar(context: Context, conversation: Conversation) {
        val options = PicturePayload(conversation.picture).apply {
            // Density is 4dp converted to pixels on this context.
            density = context.dip(4).toFloat()
        }
        openPicture(context, options, GroupChatAvatarActivity::class.java,
                bundleOf("chat_conversation" to conversation))
    }

    /**
     * Appends pageName as a query parameter and goes straight to jumpToUrl, bypassing openUrl's
     * action-URL and short-link handling.
     */
    @JvmStatic
    fun openUrlWithPageName(context: Context, url: String, pageName: String?) {
        // Only a non-null pageName is appended, after trimming. A url whose query is a=1 with
        // pageName " FEED " ends in a=1&pageName=FEED. A blank pageName still appends an empty
        // pageName parameter.
        val res = pageName.takeIf { it != null }
                ?.let { Uri.parse(url).buildUpon().appendQueryParameter("pageName", it.trim()).build().toString() }
                ?: url
        jumpToUrl(context, res)
    }

    fun openPokeList(context: Context) {
        openFragment(context, PokeListFragment::class.java)
    }

    /**
     * 打开视频消息页
     */
    fun openVideoMessage(context: Context, message: Message) {
        // The message goes under "message", the key getMessageExtra reads.
        val intent = Intent(context, VideoMessageActivity::class.java)
                .putExtra("message", message)
        startIntent(context, intent)
        // Cancels the default activity transition for the start that just happened; this has to
        // follow startIntent to take effect.
        clearActivityTransition(context)
    }

    /**
     * Only the answer id is sent; the detail screen reads it through the "id" key.
     */
    @JvmStatic
    fun openAnswerDetail(context: Context, id: String) {
        val intent = Intent(context, AnswerDetailActivity::class.java)
                .putExtra("id", id)
        startIntent(context, intent)
    }

    /**
     * The profile-card screen is started from the subscriber, so it opens only when requestAndMap
     * emits for the storage permissions. The username and event bundle are captured by the lambda
     * until then.
     */
    @JvmStatic
    fun openShareProfileCard(context: Context, username: String, eventBundle: Bundle) {
        Global.permissionService
                .requestAndMap(ContextUtils.getActivity(context), *PermissionUtil.storagePermissions)
                .subscribe {
                    val intent = Intent(context, ShareProfileCardActivity::class.java)
                            .putExtra("username", username)
                            .putExtra("share_event_bundle", eventBundle)
                    startIntent(context, intent)
                }
    }

    /**
     * Gated by isLoggedInFlow with the configured POST toast title.
     */
    @JvmStatic
    fun openCreateAnswer(context: Context, question: Question) {
        val title = DcConfigManager.getManifest().base.loginToast.POST
        // A logged-out user sees the login window. A logged-in user without a bound phone gets
        // nothing, because no onPhoneNotBound callback is passed. Only a bound user reaches
        // CreateAnswerActivity.
        isLoggedInFlow(title, onLoggedIn = {
            val intent = Intent(context, CreateAnswerActivity::class.java)
                    .putExtra("question", question)
            startIntent(context, intent)
        })
    }

    /**
     * topicId defaults to null and is forwarded only from a topic screen.
     */
    @JvmStatic
    fun openQuestionDetail(context: Context, questionId: String, topicId: String? = null) {
        val intent = Intent(context, QuestionDetailActivity::class.java)
                .putExtra("id", questionId)
        // The check is made on the context object as passed, so topicId is added only when it is
        // itself a TopicActivity.
        if (context is TopicActivity) {
            intent.putExtra("topicId", topicId)
        }
        startIntent(context, intent)
    }

    /**
     * Sends the comment's id and target type rather than the Comment object. "fromMessageDetail"
     * is always true from here.
     */
    fun openCommentDetail(context: Context, comment: Comment) {
        val intent = Intent(context, CommentDetailActivity::class.java)
                .putExtra("id", comment.id)
                .putExtra("targetType", comment.targetType)
                .putExtra("fromMessageDetail", true)
        startIntent(context, intent)
    }

    /**
     * "autoPlay" records whether VideoPlayerManager is playing this message's host at the moment
     * the repost screen opens.
     */
    @JvmStatic
    fun openRepostMessage(context: Context, message: Message) {
        val intent = Intent(context, RepostMessageActivity::class.java)
                .putExtra("message", message)
                .putExtra("autoPlay", VideoPlayerManager.getInstance().isPlayingHost(message))
        startIntent(context, intent)
    }

    /**
     * The bind-phone configuration travels under "loginUiParam".
     */
    @JvmStatic
    fun openBindPhone(context: Context, uiParam: BindPhoneConfig) {
        val intent = Intent(context, BindPhoneActivity::class.java)
                .putExtra("loginUiParam", uiParam)
        startIntent(context, intent)
    }

    /**
     * Plain start with no extras; the screen loads its own data.
     */
    fun openEditPersonalInfo(context: Context) {
        val intent = Intent(context, EditPersonalInfoActivity::class.java)
        startIntent(context, intent)
    }

    /**
     * The profile is a MeFragment hosted in FullScreenFragmentActivity and selected through
     * "fragment_hub".
     */
    @JvmStatic
    @JvmOverloads
    fun openProfile(context: Context, user: User? = null, screenName: String? = null, bundle: Bundle? = null) {
        val intent = Intent(context, FullScreenFragmentActivity::class.java)
        // "id" is the user's username when a user is given, otherwise screenName; with both null
        // the id extra is null. "single_in_activity" is always true.
        intent.putExtras(bundleOf(
                "fragment_hub" to MeFragment::class.java,
                "id" to (user?.username ?: screenName),
                "ref" to user?.ref,
                "has_unread_stories" to user?.hasUnreadStories,
                "single_in_activity" to true))
        // The caller's bundle is merged last, so any key it shares with the defaults, such as
        // "ref" or "id", replaces the computed value.
        bundle?.apply { intent.putExtras(this) }
        startIntent(context, intent)
    }

    /**
     * The usernames are copied into an ArrayList because putStringArrayListExtra accepts only that
     * type.
     */
    fun openUserList(context: Context, title: String, usernames: List<String>) {
        val intent = Intent(context, UserListActivity::class.java)
                .putExtra("title", title)
                .putStringArrayListExtra("usernameList", ArrayList(usernames))
        startIntent(context, intent)
    }

    /**
     * Opens the user list backed by an API URL instead of a fixed username list.
     */
    @JvmStatic
    fun openUserListByUrl(context: Context, title: String, apiUrl: String, bundle: Bundle?, pageName: String?) {
        val intent = Intent(context, UserListActivity::class.java)
                .putExtra("title", title)
                .putExtra("url", apiUrl)
        // Extra request parameters are nested as one Bundle under "urlListUrlExtraParams", not
        // merged into the top-level extras. pageName is added only when non-null.
        bundle?.apply { intent.putExtra("urlListUrlExtraParams", bundle) }
        pageName?.apply { intent.putExtra("pageName", pageName) }
        startIntent(context, intent)
    }

    /**
     * Fixed title from resources and the fixed page name "LIKE_LIST".
     */
    @JvmStatic
    fun openLikeUsers(context: Context, apiUrl: String, extra: Bundle) {
        val title = context.getString(R.string.like_users)
        openUserListByUrl(context, title, apiUrl, extra, "LIKE_LIST")
    }

    /**
     * Runs only for a logged-in user; otherwise requireLogin shows the login window and nothing
     * opens. The username travels as a nested Bundle.
     */
    fun openUserList(context: Context, title: String, apiUrl: String, username: String) {
        requireLogin(context) { openUserListByUrl(context, title, apiUrl, bundleOf("username" to username), null) }
    }

    /**
     * Opens the app's store listing through a market: URI in a new task.
     */
    @JvmStatic
    fun openMarketDetail(context: Context) {
        val uri = Uri.parse("market://details?id=io.belvinor.jellow")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Resolving first lets the method show a toast when no store app is installed; startIntent
        // alone would skip an unresolvable Intent without notice.
        if (intent.resolveActivity(Global.application.packageManager) != null) { //可以接收
            startIntent(context, intent)
        } else Toaster.showText("您没有安装应用商店")
    }

    /**
     * Each card-share method first asks for storage permissions and hands the result stream to its
     * consumer, which builds and shares the card image.
     */
    fun openCommentCardShare(context: Context, comment: Comment) {
        Global.permissionService
                .requestAndMap(ContextUtils.getActivity(context), *PermissionUtil.storagePermissions)
                .subscribe(CommentCardShareConsumer(context, comment))
    }

    fun shareTopicCard(context: Context, topic: Topic, eventBundle: Bundle) {
        Global.permissionService
                .requestAndMap(ContextUtils.getActivity(context), *PermissionUtil.storagePermissions)
                .subscribe(ShareTopicCardConsumer(context, topic, eventBundle))
    }

    fun shareMessageCard(context: Context, message: Message, bundle: Bundle?) {
        Global.permissionService
                .requestAndMap(ContextUtils.getActivity(context), *PermissionUtil.storagePermissions)
                .subscribe(ShareMessageCardConsumer(message, context, bundle))
    }

    /**
     * Hosts SystemNotificationFragment in the default fragment hub.
     */
    fun openNotifications(context: Context) {
        openFragment(context, SystemNotificationFragment::class.java)
    }

    fun openMyNotifications(context: Context) {
        openFragment(context, MyNotificationsFragment::class.java)
    }

    /**
     * Passes the last comment of the conversation and the caller's page name.
     */
    fun openCommentConversation(context: Context, lastComment: Comment, pageName: String) {
        val intent = Intent(context, CommentConversationActivity::class.java)
                .putExtra("conversationLastComment", lastComment)
                .putExtra("pageName", pageName)
        startIntent(context, intent)
    }

    /**
     * Wraps the message in CommentLaunchParams with no extra bundle.
     */
    @JvmStatic
    fun openMessageComments(context: Context, message: Message) {
        val param = CommentLaunchParams(message)
        openCommentMessage(context, param)
    }

    /**
     * Opens the message screen with comments. The param object is modified in place before it is
     * parcelled.
     */
    @JvmStatic
    fun openCommentMessage(context: Context, param: CommentLaunchParams, bundle: Bundle? = null) {
        // topicId survives only when the unwrapped context is a TopicActivity, so comments opened
        // elsewhere are not tied to a topic.
        if (ContextUtils.unwrapContext(context) !is TopicActivity) {
            param.topicId = null
        }
        val intent = Intent(context, MessageActivity::class.java).putExtra("messageParam", param)
        // Merged after "messageParam", so a bundle containing that key would replace the launch
        // parameters.
        bundle?.apply {
            intent.putExtras(this)
        }
        startIntent(context, intent)
    }

    /**
     * 打开设置页
     */
    fun openNewSetting(context: Context) {
        // Settings are a fragment in the default hub activity, not an activity of their own.
        openFragment(context, NewSettingFragment::class.java)
    }

    /**
     * 打开收藏列表
     */
    fun openCollectList(context: Context) {
        openFragment(context, CollectListFragment::class.java)
    }

    /**
     * 打开我的圈子
     */
    fun openMyTopics(context: Context) {
        // Plain activity start through openActivity and startIntent.
        openActivity(context, MyTopicsActivity::class.java)
    }

    /**
     * Builds the login sheet: dialog_login with the agreement text, plus the platform icon
     * container from createLoginContainer. The dialog is shown before it is returned, and
     * showLoginWindow wires its listeners afterwards.
     */
    private fun showLoginDialog(context: Context, platforms: Map<String, (() -> Unit)?>): Dialog {
        val root = ViewUtils.inflate(context, R.layout.dialog_login) as ViewGroup
        root.tvTips.setSlices(buildAgreementSlices(context))
        val container = createLoginContainer(context, platforms)
        root.addView(container)
        val dialog = AnimatedBottomSheetDialog(context)
        dialog.setContentView(root)
        DialogManager.show(dialog)
        return dialog
    }


    /**
     * Two slices of agreement text. The first is light gray and not clickable; the second is dark
     * gray and opens the agreement through AgreementLinkClick.
     */
    fun buildAgreementSlices(context: Context): ArrayList<TextSlice> = arrayListOf(
            TextSlice("登录注册表示同意",
                    ColorClickSpan(context.color(R.color.jike_text_light_gray))),
            TextSlice("Jellow用户使用协议",
                    ColorClickSpan(context.color(R.color.jike_text_dark_gray), AgreementLinkClick(context)))
    )

    /**
     * Pixel sizes for the login container. Each default is 30dp, 50dp or 5dp converted through the
     * application context when an instance is created.
     */
    data class LoginLayoutConfig(val marginBottom: Int = ServiceHub.application.dip(30),
                                 val iconSize: Int = ServiceHub.application.dip(50),
                                 val spacing: Int = ServiceHub.application.dip(5)
    )

    /**
     * Inflates the container, sizes the flexbox from config, and adds one icon per supported
     * platform key. Each icon's click ends with flexBox.performClick so the host can close its
     * dialog.
     */
    @JvmStatic
    fun createLoginContainer(context: Context, platforms: Map<String, (() -> Unit)?> = defaultPlatforms, config: LoginLayoutConfig = LoginLayoutConfig()): ViewGroup {
        val container = ViewUtils.inflate(context, R.layout.layout_login_container) as ViewGroup
        val flexBox = container.findViewById<FlexboxLayout>(R.id.login_flexbox)
        val boxParams = flexBox.layoutParams as ConstraintLayout.LayoutParams
        boxParams.bottomMargin = config.marginBottom
        // The same margin is used as the gone margin, so the bottom spacing holds when the
        // constrained view is gone.
        boxParams.goneBottomMargin = config.marginBottom
        flexBox.layoutParams = boxParams
        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.CENTER_VERTICAL
        container.layoutParams = layoutParams
        // With exactly two platforms, for example "phone" and "more", the container gets 90dp
        // start and end margins. The layout params object was already set on the container, so
        // changing it here still applies.
        if (platforms.size == 2) {
            // make some space on edges
            val margin = context.dip(90)
            layoutParams.marginStart = margin
            layoutParams.marginEnd = margin
        }
        // The weibo group is hidden unless the "weibo" key is present; its callback, even null,
        // does not matter.
        if (!platforms.containsKey("weibo")) {
            container.weiboGroup.visibility = View.GONE
        }

        // Iterates in the map's insertion order. Only "phone" and "more" create icons, and every
        // other key adds nothing to the flexbox.
        platforms.forEach { (platform, onClick) ->
            val icon = SinglePlatformLoginView(context)
            when (platform) {
                "phone" -> {
                    icon.bindPlatform(context.getString(R.string.phone_login), R.drawable.ic_login_connect_mobile_connected, config.iconSize, config.spacing)
                    // Click order: the platform callback, which showLoginWindow wraps with
                    // tracking, then the phone-code screen, then the flexbox click that dismisses
                    // the sheet.
                    icon.setOnClickListener {
                        onClick?.invoke()
                        openActivity(context, LoginWithPhoneCodeActivity::class.java)
                        // showLoginWindow makes a flexbox click dismiss the dialog, and that
                        // dismissal finishes the hosting LoginDialogActivity.
                        flexBox.performClick()
                    }
                    flexBox.addView(icon)
                }
                "more" -> {
                    icon.bindPlatform(context.getString(R.string.more_login), R.drawable.ic_login_more, config.iconSize, config.spacing)
                    // Opens a second login window with default title and platforms before running
                    // the callback, then closes the current sheet.
                    icon.setOnClickListener {
                        showLoginWindow(context)
                        onClick?.invoke()
                        flexBox.performClick()
                    }
                    flexBox.addView(icon)
                }
            }
        }
        return container
    }

    /**
     * Shows the login sheet inside LoginDialogActivity. The default context is the tracker's top
     * activity and is read with !!, so a call with no tracked activity throws.
     */
    @JvmStatic
    fun showLoginWindow(context: Context = ActivityTracker.instance.topActivity!!, title: String = "", platforms: Map<String, (() -> Unit)?> = defaultPlatforms, onCancel: (() -> Unit)? = null) {
        // The sheet is built in the activity that callShow passes in, not in the caller's context.
        LoginDialogActivity.callShow(context) { activity ->
            val toastTitle = title.takeIf { title.isNotEmpty() }
                    ?: DcConfigManager.getManifest().base.loginToast.OTHER
            // An empty title falls back to the configured OTHER toast text, and the tracking
            // action type is derived from whichever title is shown.
            val actionType = DcConfigManager.getManifest().base.loginToast.type(toastTitle)
            val trackPlatform: (String) -> Unit = { platform -> LoginLogger(actionType).invoke(platform) }
            // Every entry, including null callbacks, becomes a non-null wrapper that logs the
            // platform before running the original, so the default platforms are tracked too.
            val platformsWithTracking = platforms.mapValues { (platform, value) ->
                val wrapped: () -> Unit = {
                    trackPlatform(platform)
                    value?.invoke()
                }
                wrapped
            }
            // Records a "login_window" view with the top activity's page name when it provides
            // one.
            ServiceHub.statService.trackViewArgs(PageTrack
                    .of("login_window", (ActivityTracker.instance.topActivity as? PageNameProvider)?.getCurrentPageName())
                    .addParam("action_type" to actionType))

            val dialog = showLoginDialog(activity, platformsWithTracking)
            // A click on the icon area dismisses the sheet; the platform icons forward their
            // clicks to it.
            dialog.findViewById<View>(R.id.login_flexbox).setOnClickListener { dialog.dismiss() }
            dialog.findViewById<TextView>(R.id.tv_title).text = toastTitle

            // 弹窗关闭时结束当前中转页面
            dialog.setOnCancelListener { onCancel?.invoke() }
            // Cancelling runs onCancel and then dismisses, so both outside taps and platform
            // clicks end with the hosting activity finished.
            dialog.setOnDismissListener { activity.finish() }
        }
    }

    /**
     * Uses the top activity and default platforms with only a custom title.
     */
    @JvmStatic
    fun showLoginWindowFor(title: String) {
        showLoginWindow(title = title)
    }

    /**
     * Chooses the single-mode search screen when the option asks for it and passes the whole
     * option under "searchOption".
     */
    @JvmStatic
    fun openSearch(context: Context, option: SearchParam, requestCode: Int = -1) {
        // getSearchOptionExtra reads this key back first.
        val intent = Intent(context, if (option.singleMode) SearchSingleModeActivity::class.java else SearchActivity::class.java)
                .putExtras(bundleOf("searchOption" to option))
        startActivityForResult(context, intent, requestCode)
    }

    /**
     * Both feedback URLs come from the remote manifest and go through openUrl, which ignores a
     * null or empty value.
     */
    fun openMainUserFeedback(context: Context) {
        openUrl(context, DcConfigManager.getManifest().base.pageUrls.mainUserFeedback)
    }

    fun openMyUserFeedback(context: Context) {
        openUrl(context, DcConfigManager.getManifest().base.pageUrls.myUserFeedback)
    }

    /**
     * Converts the file to a shareable URI with SystemUtil.getUriForFile and crops it with the
     * same options as cropImage.
     */
    @JvmStatic
    fun cropImageFile(context: Activity, file: File, ratio: Float = 1f, fragment: Fragment? = null, configOptions: ((options: UCrop.Options) -> Unit)? = null) {
        cropImage(context, SystemUtil.getUriForFile(file), ratio, fragment, configOptions)
    }

    /**
     * Square crop of a saved picture; the result comes back as UCrop.REQUEST_CROP.
     */
    @JvmStatic
    fun navigateToCrop(context: Context, uri: Uri) {
        // The cast is on the context as passed, so it must itself be an Activity.
        cropImage(context as Activity, uri)
    }

    @JvmStatic
    @JvmOverloads
    fun cropImage(context: Activity, srcUri: Uri, ratio: Float = 1f, fragment: Fragment? = null, configOptions: ((options: UCrop.Options) -> Unit)? = null) {
        // The crop result goes to a new temporary image file. The aspect ratio is 1:ratio, so
        // ratio 0.5 gives a crop twice as wide as it is high, and the output is capped at screen
        // width on both sides.
        val ucrop = UCrop.of(srcUri, Uri.fromFile(ImageUtil.createTempImageFile("", true)))
                .withAspectRatio(1f, ratio)
                .withMaxResultSize(DisplayUtil.screenWidth, DisplayUtil.screenWidth)
        // 给裁剪页授予源 uri 的读权限
        if (AndroidVersion.isAtLeastN()) {
            ucrop.getIntent(context).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        val options = UCrop.Options().apply {
            setToolbarTitle("裁剪图片")
            setToolbarColor(context.color(R.color.black))
            setToolbarWidgetColor(context.color(R.color.white))
            setStatusBarColor(context.color(R.color.black))
            setActiveWidgetColor(context.color(R.color.blue))
        }
        // The caller's hook runs after the defaults, so it can change the title, colours or any
        // other option.
        configOptions?.invoke(options)


        ucrop.withOptions(options)
        // With a fragment, UCrop starts from it so the fragment receives the result; otherwise the
        // activity does.
        if (fragment != null) {
            ucrop.start(context, fragment)
        } else {
            ucrop.start(context)
        }
    }

    /**
     * Denied results are filtered out, so only a grant continues to launchMediaPick, which also
     * asks for storage permissions.
     */
    @JvmStatic
    fun openCameraPick(context: Activity, option: PictureChoice = PictureChoice.createWithConfirm(null, 1)) {
        // The default choice is a single picture with confirmation.
        ServiceHub.permissionService.request(context, *PermissionUtil.cameraStoragePermissions)
                .filter { it }
                .subscribe {
                    launchMediaPick(context, option)
                }
    }

    /**
     * 跳转图片选择界面
     */
    fun requestMediaPickList(activity: Activity, option: PictureChoice = PictureChoice.createWithConfirm(null, 1)): Maybe<List<String>> {
        // Exposes only the "mediaPickList" string list from the picker's result bundle.
        return requestMediaPickBundle(activity, option)
                .map { it.getStringArrayList("mediaPickList") }
    }

    /**
     * 有拍照权限时跳转图片选择界面
     */
    fun requestMediaPickBundle(activity: Activity, option: PictureChoice): Maybe<Bundle> {
        // Takes only the first permission answer. A denial throws SecurityException inside
        // doOnSuccess, which turns the Maybe into an error; a grant continues into PictureLoader.
        return ServiceHub.permissionService.request(activity, *PermissionUtil.cameraStoragePermissions)
                .firstElement()
                .doOnSuccess { granted ->
                    if (!granted) throw SecurityException("camera permission denied")
                }
                .flatMap(PictureLoader(activity, option))
    }

    /**
     * 请求存储权限后打开图片选择
     */
    private fun launchMediaPick(activity: Activity, option: PictureChoice) {
        // MediaPickLauncher receives the storage-permission result and decides whether the picker
        // opens.
        ServiceHub.permissionService.request(activity, *PermissionUtil.storagePermissions)
                .subscribe(MediaPickLauncher(activity, option))
    }

    //请求拍照权限
    fun requestCamera(context: Activity) {
        // Starts the camera only on grant; a denial does nothing.
        ServiceHub.permissionService.request(context, *PermissionUtil.cameraStoragePermissions)
                .subscribe { granted ->
                    if (granted) startCameraCapture(context)
                }
    }

    /**
     * The login fragment opens single-top and with "need_init_account" set to false.
     */
    @JvmStatic
    fun openLogin(context: Context) {
        openFullScreenFragment(context, LoginFragment::class.java, bundleOf("need_init_account" to false), true)
    }

    /**
     * A new user's first screen: the pre-login page with the novice guide.
     */
    fun openOnboarding(activity: Activity) {
        // Plain activity start of the pre-login screen.
        openActivity(activity, PreLoginActivity::class.java)
    }

    /**
     * The output URI of the latest capture request. It is set only by startCameraCapture, and
     * callers read it when the result for request code 1 arrives.
     */
    var cameraUri: Uri? = null
        private set
    /**
     * The file behind cameraUri. It is deleted when the next capture starts, so at most one
     * capture file is tracked.
     */
    private var cameraFile: File? = null

    /**
     * The camera app writes the photo to cameraUri through EXTRA_OUTPUT, and the result comes back
     * with request code 1.
     */
    private fun startCameraCapture(activity: Activity) {
        // A new file is made for every capture, replacing the previous one.
        cameraUri = createCameraUri()
        val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
        }
        startActivityForResult(activity, camera, 1)
    }

    /**
     * Deletes the old capture file, creates a new temporary image file, remembers it, and returns
     * its shareable URI.
     */
    private fun createCameraUri(): Uri {
        // The reference is cleared before the new file is created, so a failure during creation
        // leaves no pointer to the deleted file.
        cameraFile?.deleteRecursively()
        cameraFile = null
        return ImageUtil.createTempImageFile("", true).run {
            cameraFile = this
            SystemUtil.getUriForFile(this)
        }
    }

    /**
     * Runs the action when the permissions are granted; otherwise passes the same permissions to
     * grantPermissions on the permission service.
     */
    @JvmStatic
    fun requestPermissionsOrRun(context: Activity, permissions: Array<String>, action: () -> Unit) {
        Global.permissionService
                .request(context, *permissions)
                .subscribe {
                    if (it) {
                        action.invoke()
                    } else {
                        Global.permissionService.grantPermissions(context, *permissions)
                    }
                }
    }

    /**
     * Starts the splash screen in a new task only while its component is enabled; otherwise only a
     * toast is shown.
     */
    fun jumpToSplash(context: Context) {
        if (SystemUtil.isComponentEnabled(context, ComponentName(context, SplashActivity::class.java))) {
            val intent = Intent(context, SplashActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startIntent(context, intent)
        } else {
            Toaster.showText("Jellow已被禁用")
        }
    }

    /**
     * Opens a preview for one video URL. "need_response" tells the preview whether the caller
     * expects a reply.
     */
    fun openVideoPreview(context: Context, url: String, needResponse: Boolean) {
        // Tells CloseFullNotifier's listeners before starting, the same first step
        // openVideoMessageWithCallback takes.
        CloseFullNotifier.notifyListeners()
        val intent = Intent(context, VideoPreviewActivity::class.java)
                .putExtra("url", url)
                .putExtra("need_response", needResponse)
        startIntent(context, intent)
    }

    /**
     * Forwards only the topic's id and ref; no ref remark is sent.
     */
    @JvmStatic
    fun openTopic(context: Context, topic: Topic, intentConfig: ((intent: Intent) -> Unit) = {}) {
        openTopicById(context, topic.id, topic.ref, intentConfig = intentConfig)
    }

    /**
     * refRemark is sent as JSON in "refRemark" and read back by getRefRemarkExtra.
     */
    @JvmStatic
    fun openTopicById(context: Context, topicId: String, ref: String, refRemark: Any? = null, intentConfig: ((intent: Intent) -> Unit) = {}) {
        val intent = Intent(context, TopicActivity::class.java)
                .putExtra("id", topicId)
                .putExtra("ref", ref)
        // The configuration hook runs before refRemark is written, so a non-null refRemark
        // replaces any "refRemark" the hook set.
        intentConfig.invoke(intent)
        if (refRemark != null) {
            intent.putExtra("refRemark", JsonUtil.toJson(refRemark))
        }
        startIntent(context, intent)
    }

    /**
     * startServiceCompat picks the start call that suits the running Android version.
     */
    @JvmStatic
    fun startUpgradeService(context: Context) {
        context.startServiceCompat(Intent(context, UpgradeService::class.java))
    }

    /**
     * Each share method creates and shows a new share dialog first and hands it to the helper,
     * which fills it.
     */
    @JvmStatic
    fun shareTopic(context: Activity, topic: Topic, showMode: Boolean = false) {
        TopicShareHelper().share(context,
                createShareDialog(context),
                topic,
                showMode)
    }

    /**
     * Shares an app invite through AppShareHelper in a new share dialog.
     */
    @JvmStatic
    fun shareAppInvite(context: Activity) {
        AppShareHelper().showInviteShare(context, createShareDialog(context))
    }

    @JvmStatic
    fun shareMessage(context: Activity, message: Message) {
        // Chooses the helper by runtime type. A message of any other subtype shares nothing and
        // opens no dialog, because the dialog is created inside each branch.
        when (message) {
            is OfficialMessage -> OfficialMessageShareHelper().shareOfficialMessage(context, createShareDialog(context), message)
            is OriginalPost -> OriginalPostHelper().shareOriginalPost(context, createShareDialog(context), message)
            is Repost -> RepostHelper().shareRepost(context, createShareDialog(context), message)
            is Question -> QuestionHelper().shareQuestion(context, createShareDialog(context), message)
            is Answer -> AnswerShareHelper().shareAnswer(context, createShareDialog(context), message)
        }
    }

    /**
     * Shares a payload from a web page, with a share dialog whose cancel is reported through
     * HybridCancelListener.
     */
    fun shareHybridPayload(context: Activity, payloadShare: HybridPayloadShare, url: String) {
        val dialog = createShareDialog(context)
        // The cancel listener is set before the helper fills the dialog.
        dialog.setOnCancelListener(HybridCancelListener)
        HybridPayloadShareHelper().share(context, dialog, payloadShare, url)
    }

    /**
     * Opens the configured feedback page through jumpToUrl.
     */
    @JvmStatic
    fun openSearchResultFeedback(context: Context) {
        jumpToUrl(context, DcConfigManager.getManifest().base.pageUrls.searchResultFeedBack)
    }

    /**
     * Opens a message's source link. Web links open the in-app web screen with the whole message,
     * and other links go through openUrl.
     */
    @JvmStatic
    fun openMessageLink(v: View, message: Message) {
        val context = v.context
        // A message without a link returns here, before the click is tracked.
        if (!message.hasLinkUrl()) {
            return
        } else if (UriUtils.isHttpUrl(message.linkUrl)) {
            context.let {
                val intent = Intent(it, WebActivity::class.java)
                        .putExtra("message", message)
                startIntent(it, intent)
            }

        } else {
            openUrl(context, message.linkUrlWithPageName)
        }

        // The "view_source_detail" click is tracked for both link kinds.
        ServiceHub.statService.trackClick(message, "view_source_detail")
    }

    /**
     * onHandled runs exactly once on each path that navigates, before the navigation; on the
     * asynchronous path it runs even when resolution fails.
     */
    @JvmStatic
    @JvmOverloads
    fun openUrl(context: Context, url: String?, onHandled: (() -> Unit)? = null) {
        // Null or empty URLs are ignored without calling onHandled.
        if (url == null || url.isEmpty()) return

        // Action URLs never reach jumpToUrl; UriRouter dispatches them directly.
        if (UriRouter.isActionUrl(url)) {
            onHandled?.invoke()
            val intent = Intent().apply { data = Uri.parse(url) }
            // The URL's query parameters are copied into extras, so routed screens can read them
            // like ordinary Intent extras.
            UriRouter.dispatch(context, IntentUtil.putQueryParamsAsExtras(intent))
        } else {
            // find() matches anywhere in the string, so a short-link pattern inside a longer URL
            // also sends it to the asynchronous redirect lookup.
            val m = RegexPatterns.shortUrlPattern.matcher(url)
            if (m.find()) {
                openUrlAsync(context, url, onHandled)
            } else {
                onHandled?.invoke()
                jumpToUrl(context, url)
            }
        }
    }

    /**
     * Resolves a short link on the IO scheduler with a loading indicator tied to context, then
     * opens the resolved URL.
     */
    fun openUrlAsync(context: Context, url: String, onHandled: (() -> Unit)? = null) {
        // RedirectResolver produces the final URL. An empty result falls back to the original url;
        // an error is logged and only onHandled runs.
        Single.create(RedirectResolver(url))
                .toObservable()
                .compose(RxUtils.ioThreadTransformer())
                .compose(LoadingTransformer(context))
                .doOnNext { redirect: String ->
                    onHandled?.invoke()
                    // An empty redirect string opens the original short URL instead.
                    jumpToUrl(context, redirect.takeIf { it.isNotEmpty() } ?: url)
                }
                .doOnError { error: Throwable ->
                    Logger.logThrowable(error)
                    onHandled?.invoke()
                }
                .subscribe({ }, { })
    }

    /**
     * Starts MainActivity as the root of a fresh task and closes the caller with a fade-zoom
     * transition.
     */
    fun backToMain(activity: Activity, url: String? = null, forceNewTask: Boolean = false) {
        val intent = Intent(activity, MainActivity::class.java)
        // CLEAR_TASK with NEW_TASK removes every activity in the task, so back from main leaves
        // the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startIntent(activity, intent)
        // finish comes before overridePendingTransition so the fade-zoom pair applies to this
        // exit.
        activity.finish()
        activity.overridePendingTransition(R.anim.fade_zoom_in, R.anim.fade_zoom_out)
    }

    /**
     * After another account logged in, the main screen starts over for the new user.
     */
    fun navigateAfterUserUpdate(activity: Activity) {
        backToMain(activity)
    }

    /**
     * Hosts the fragment in FullScreenFragmentActivity instead of the default fragment hub.
     */
    fun openFullScreenFragment(context: Context, clazz: Class<out BaseFragment>, bundle: Bundle? = null, singleTop: Boolean = false) {
        val intent = buildFragmentIntent(context, clazz, bundle, FullScreenFragmentActivity::class.java)
        // Assigning flags replaces any flags already set; startIntent may still add NEW_TASK
        // afterwards.
        if (singleTop) intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startIntent(context, intent)
    }


    /**
     * Opens the invite-code fragment full screen as the root of a new, cleared task.
     */
    fun openInviteCode(context: Activity) {
        val intent = buildFragmentIntent(context, InviteCodeFragment::class.java, bundleOf("need_init_account" to false), FullScreenFragmentActivity::class.java)
        // Clearing the task removes every screen below, so back leaves the app instead of
        // returning to them.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startIntent(context, intent)
    }

    /**
     * Builds a hub Intent with the default RgFragHubActivity host and starts it.
     */
    @JvmStatic
    fun openFragment(context: Context, clazz: Class<out BaseFragment>, bundle: Bundle? = null) {
        val intent = buildFragmentIntent(context, clazz, bundle)
        startIntent(context, intent)
    }

    /**
     * The hub activity finds which fragment to show through the Class stored under "fragment_hub";
     * the caller's bundle becomes the other extras.
     */
    @JvmStatic
    fun buildFragmentIntent(
            context: Context, clazz: Class<out BaseFragment>,
            bundle: Bundle? = null, activityClazz: Class<out RgGenericActivity<*>> = RgFragHubActivity::class.java): Intent {
        val intent = Intent(context, activityClazz)
        val extras = bundleOf("fragment_hub" to clazz)
        // The bundle is merged after the class, so a bundle with its own "fragment_hub" replaces
        // clazz.
        if (bundle != null) {
            extras.putAll(bundle)
        }

        intent.putExtras(extras)
        return intent
    }

    /**
     * 显示大图
     */
    @JvmStatic
    @JvmOverloads
    fun openPicture(context: Context, option: PicturePayload, clazz: Class<*> = PictureActivity::class.java, bundle: Bundle? = null) {
        // The viewer gets the options under "pictureOption". The caller's bundle is merged after
        // it, so GroupChatAvatarActivity also receives "chat_conversation".
        val intent = Intent(context, clazz)
        val extras = bundleOf("pictureOption" to option)
        if (bundle != null) {
            extras.putAll(bundle)
        }
        intent.putExtras(extras)
        startIntent(context, intent)
        if (option.isLoadedInView) clearActivityTransition(context)
    }

    /**
     * Wraps the share helpers in anonymous subclasses whose onPrepareShare copies each event key
     * and value into the share bundle.
     */
    @JvmStatic
    fun shareExploreCard(context: Activity, card: ExploreCard, events: Map<String, String>) {
        // Each entry is written as a string, replacing any existing bundle value with the same
        // key.
        val attachEvents: (Bundle) -> Unit = { bundle -> events.forEach { (k, v) -> bundle.putString(k, v) } }
        if (card is PostCard) {
            val post = card.originalPost
            // A post card whose originalPost is not an OriginalPost shares nothing and opens no
            // dialog. Card types other than post, topic and question are ignored.
            if (post is OriginalPost) object : OriginalPostHelper() {
                override fun onPrepareShare(bundle: Bundle) {
                    attachEvents.invoke(bundle)
                }
            }.shareOriginalPost(context, createShareDialog(context), post)
        } else if (card is TopicCard) {
            object : TopicShareHelper() {
                override fun onPrepareShare(bundle: Bundle) {
                    attachEvents.invoke(bundle)
                }
            }.share(context, createShareDialog(context), card.topic)
        } else if (card is QuestionCard) {
            object : QuestionHelper() {
                override fun onPrepareShare(bundle: Bundle) {
                    attachEvents.invoke(bundle)
                }
            }.shareQuestion(context, createShareDialog(context), card.question)
        }
    }

    /**
     * Opens the video list for one message, runs eventAction (by default a "play_video" click) and
     * warns when the network is not Wi-Fi.
     */
    @JvmStatic
    fun openVideoMessageWithCallback(context: Context, target: AutoPlayTarget? = null, message: Message, autoPlay: Boolean = false, eventAction: () -> Unit = { ServiceHub.statService.trackClick(message, "play_video") }, configIntent: (Intent) -> Unit = {}) {
        // Tells CloseFullNotifier's listeners before the list opens.
        CloseFullNotifier.notifyListeners()
        val param = VideoListParam(message)
        // With a target, the player is pinned to it, and its current rect and width-to-height
        // ratio are sent for the opening transition.
        if (target != null) {
            VideoPlayerManager.getInstance().updatePinned(target, true)
            param.rect = target.curRect
            param.aspectRatio = target.w2hRatio
        }
        // Topic extras are added only when autoPlay is set, the message has a topic, and the host
        // is a TopicActivity.
        if (autoPlay && message.hasTopic() && ContextUtils.getActivity(context) is TopicActivity) {
            param.topicExtras = bundleOf("isFromTopicDetail" to true, "topicId" to message.topic.id)
        }
        openVideoList(context, param, configIntent)
        eventAction.invoke()
        // The toast comes after the navigation and the tracking.
        if (!VideoNetworkHelper.isWifi()) Toaster.showText("您正在使用数据网络")
    }


    /**
     * The parameters go under "video_list_param". configIntent runs after that and may add or
     * replace extras.
     */
    @JvmStatic
    fun openVideoList(context: Context, param: VideoListParam, configIntent: (Intent) -> Unit = {}) {
        val intent = Intent(context, VideoListActivity::class.java)
                .putExtra("video_list_param", param)
        // Without an Activity behind the context no transition can be overridden, so the Intent
        // itself asks for no animation.
        if (ContextUtils.unwrapContext(context) !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        }
        configIntent.invoke(intent)
        startIntent(context, intent)
        // A disabled animator removes the transition entirely; otherwise the list fades in with no
        // exit animation on the caller.
        if (TransitionAnimator.isDisabled()) {
            clearActivityTransition(context)
        } else {
            overrideTransition(context, R.anim.fade_zoom_in)
        }
    }

    /**
     * Sets only the enter animation and does nothing when the context does not unwrap to an
     * Activity.
     */
    private fun overrideTransition(context: Context, anim: Int) {
        val curActivity = ContextUtils.unwrapContext(context)
        if (curActivity is Activity) {
            curActivity.overridePendingTransition(anim, 0)
        }
    }

    /**
     * Same storage-permission flow as the other card shares, with CalendarCardShareConsumer
     * building the image.
     */
    fun shareCalendarCard(context: Context, card: CalendarCard) {
        Global.permissionService
                .requestAndMap(ContextUtils.getActivity(context), *PermissionUtil.storagePermissions)
                .subscribe(CalendarCardShareConsumer(context, card))
    }

    /**
     * Shares the group chat card after the storage-permission request, through
     * ShareGroupChatCardConsumer.
     */
    fun shareConversation(context: Context, conversation: Conversation) {
        Global.permissionService
                .requestAndMap(ContextUtils.getActivity(context), *PermissionUtil.storagePermissions)
                .subscribe(ShareGroupChatCardConsumer(context, conversation))
    }

    /**
     * Sends the tag id under "id" plus the topic it belongs to.
     */
    fun openHashTagDetail(context: Context, tagId: String, topicId: String) {
        val intent = Intent(context, HashTagActivity::class.java)
                .putExtra("id", tagId)
                .putExtra("topicId", topicId)
        startIntent(context, intent)
    }

    /**
     * Shares a hashtag through HashTagShareHelper in a new share dialog.
     */
    fun shareHashTag(context: Activity, hashTag: HashTag) {
        HashTagShareHelper().share(context, createShareDialog(context), hashTag)
    }

    /**
     * 打开群介绍详情
     */
    fun openGroupChatIntroduce(context: Context, conversation: Conversation) {
        // The whole conversation travels under "chat_conversation", the same key the avatar viewer
        // receives.
        val intent = Intent(context, GroupChatIntroduceDetailActivity::class.java)
                .putExtra("chat_conversation", conversation)
        startIntent(context, intent)
    }

    /**
     * 打开群详情
     */
    fun openGroupChatDetail(context: Context, conversation: Conversation) {
        // Same extra key as the introduction screen, with GroupChatDetailActivity as the target.
        val intent = Intent(context, GroupChatDetailActivity::class.java)
                .putExtra("chat_conversation", conversation)
        startIntent(context, intent)
    }

    /**
     * The place id goes under "id".
     */
    fun openPoiAroundPosts(context: Context, poiId: String) {
        val intent = Intent(context, PoiAroundOriginalPostsActivity::class.java).putExtra("id", poiId)
        startIntent(context, intent)
    }

    /**
     * A null post adds no "sendingOriginalPost" extra; the screen starts with no post attached.
     */
    fun openCreatePostPrepare(context: Context, post: SendingOriginalPost?) {
        val intent = Intent(context, CreatePostPrepareActivity::class.java)
        if (post != null) intent.putExtra("sendingOriginalPost", post)
        startIntent(context, intent)
    }

    /**
     * Opens the system app-details page for a package, by default this app's own.
     */
    @JvmStatic
    fun openAppSettingsFor(context: Context, packageName: String = context.packageName) {
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // The package: URI names the app whose details are shown.
        intent.data = Uri.parse("package:$packageName")
        startIntent(context, intent)
    }

    /**
     * Opens the contact-based user finder after the contacts permission is granted, and tracks the
     * result of the permission prompt.
     */
    @JvmStatic
    fun openFindUserWithPermission(context: Context, pageName: String) {
        // Read before the request, so "on" is tracked only when permission is newly granted during
        // this call.
        val hasPermission = ServiceHub.permissionService.hasPermissions(*PermissionUtil.contactsPermissions)
        Global.permissionService
                .request(ContextUtils.getActivity(context), {
                    DialogUtil.showContactPermissionGuide(context, pageName)
                }, *PermissionUtil.contactsPermissions)
                .subscribe { granted ->
                    if (granted) {
                        openFragment(context, FindUserListFragment::class.java)
                        // A user who already had the permission opens the list without any
                        // tracking.
                        if (!hasPermission) {
                            ServiceHub.statService.trackClickArgs(PageTrack.of("contact_permission_authorization", pageName)
                                    .addParam("type" to "on"))
                        }
                    } else {
                        ServiceHub.statService.trackClickArgs(PageTrack.of("contact_permission_authorization", pageName)
                                .addParam("type" to "off"))
                    }
                }
    }

    /**
     * Opens FindUserFragment in the default fragment hub.
     */
    @JvmStatic
    fun openFindUser(context: Context) {
        openFragment(context, FindUserFragment::class.java)
    }

    /**
     * Like openPicture, but always with ImagePickDetailActivity and no extra bundle.
     */
    fun openImagePickDetail(context: Context, option: PicturePayload) {
        val intent = Intent(context, ImagePickDetailActivity::class.java)
        intent.putExtras(bundleOf("pictureOption" to option))
        startIntent(context, intent)
        // A picture already shown on screen opens with no activity transition.
        if (option.isLoadedInView) {
            clearActivityTransition(context)
        }
    }

    /**
     * Builds an SMS composer Intent through smsto: with the body under "sms_body". startIntent
     * opens it in a new task, because the messaging app is in another package.
     */
    fun sendSms(context: Context, phone: String, smsText: String) {
        val uri = Uri.parse("smsto:$phone")
        val intent = Intent(Intent.ACTION_SENDTO, uri).putExtra("sms_body", smsText)
        startIntent(context, intent)
    }

    /**
     * The topic ids are copied into an ArrayList so the bundle can hold them.
     */
    @JvmStatic
    fun openInterestTopics(context: Context, title: String, topicIds: List<String>) {
        openFragment(context, TopicListByIdsFragment::class.java,
                bundleOf("title" to title, "ids" to ArrayList(topicIds)))
    }

    /**
     * 打开 我创建的圈子
     */
    fun openCreatedCircles(context: Context, username: String) {
        // The type strings "customTopic" and "same" select which user topic list the fragment
        // loads.
        openUserTopicList(context, "我创建的圈子", username, "customTopic")
    }

    /**
     * 打开 共同的圈子
     */
    fun openSharedCircles(context: Context, username: String) {
        openUserTopicList(context, "你们共同的圈子", username, "same")
    }

    /**
     * Title, username and type go into the fragment arguments through the default hub.
     */
    private fun openUserTopicList(context: Context, title: String, username: String, type: String) {
        openFragment(context, UserTopicListFragment::class.java,
                bundleOf("title" to title,
                        "username" to username,
                        "type" to type))
    }

    /**
     * The dialog is shown at once with the dialog_share layout; each share helper fills its
     * content afterwards.
     */
    private fun createShareDialog(context: Context): Dialog {
        val dialog = AnimatedBottomSheetDialog(context)
        dialog.setContentView(R.layout.dialog_share)
        DialogManager.show(dialog)
        return dialog
    }

    /**
     * Passing 0 and 0 removes both animations of the transition just started, so this must follow
     * the start call. Non-Activity contexts are ignored.
     */
    @JvmStatic
    fun clearActivityTransition(context: Context) {
        val curActivity = ContextUtils.unwrapContext(context)
        if (curActivity is Activity) {
            curActivity.overridePendingTransition(0, 0)
        }
    }

    /**
     * Turns a URL string into an Intent and removes the fields that would let the string pick an
     * exact component or carry URI permission grants. Returns null when the string cannot be
     * parsed.
     */
    @JvmStatic
    fun parseIntent(url: String): Intent? {
        return try {
            // Strings starting with "intent" are parsed in the intent: URI format and marked
            // BROWSABLE; everything else becomes an Intent whose data is the URI.
            if (url.startsWith("intent")) {
                Intent.parseUri(url, Intent.URI_INTENT_SCHEME).apply {
                    addCategory(Intent.CATEGORY_BROWSABLE)
                }
            } else {
                Intent.parseUri(url, 0)
            }.apply {
                // Clearing component and selector means the target is chosen only by action, data
                // and category.
                component = null
                selector = null
                // Keeps every flag except the four URI-grant flags. A parsed Intent carrying
                // NEW_TASK and GRANT_READ keeps only NEW_TASK.
                flags = flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv()
            }
        } catch (e: URISyntaxException) {
            // Syntax errors are logged and reported as a null return, which jumpToUrl treats as
            // nothing to open.
            Logger.logThrowable(e)
            null
        }

    }

    /**
     * The unwrapped context is cast to Activity, so calling from a service or application context
     * throws ClassCastException.
     */
    fun startActivityForResult(context: Context, intent: Intent, requestCode: Int) {
        (ContextUtils.unwrapContext(context) as Activity).startActivityForResult(intent, requestCode)
    }

    /**
     * Explicit Intent to one class, started through startIntent.
     */
    @JvmStatic
    fun openActivity(context: Context, clazz: Class<out Activity>) {
        val intent = Intent(context, clazz)
        startIntent(context, intent)
    }

    /**
     * Every start in this object passes through here. An Intent that does not resolve, or that
     * resolves to a non-exported activity of another package, is silently skipped.
     */
    @JvmStatic
    fun startIntent(context: Context, intent: Intent) {
        val activity = ContextUtils.unwrapContext(context)
        // Resolution uses the Intent's own flags, the same flags the start will use.
        val info = intent.resolveActivityInfo(context.packageManager, intent.flags)
        if (info != null) {
            val isSelf = "io.belvinor.jellow" == info.packageName
            val isExported = info.exported
            // The package name literal is this app's own. Its activities may be started even when
            // they are not exported.
            if (isSelf || isExported) {
                //if not an activity or not self-app, start in new task
                if (activity == null || activity !is Activity || isSelf.not()) {
                    // A context with no Activity behind it, or a target in another package, makes
                    // the start a new task. sendSms from an Activity, for example, opens the
                    // messaging app in a separate task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // Start failures are logged and swallowed, so callers receive no error.
                try {
                    activity.startActivity(intent)
                } catch (ignored: Exception) {
                    Logger.getInstance().logThrowable(ignored)
                }
            }
        }
    }

    /**
     * Forcing a new task skips the web-link rewriting in jumpToUrl and replaces the parsed
     * Intent's flags with NEW_TASK.
     */
    @JvmStatic
    fun jumpToUrlInNewTask(context: Context, url: String) {
        jumpToUrl(context, url, true)
    }

    /**
     * Converts a URL into an Intent and starts it. Mobile-site links become in-app page URIs,
     * other web links go to the in-app web page, and anything else is parsed as it is.
     */
    @JvmStatic
    fun jumpToUrl(context: Context, url: String?, forceNewTask: Boolean = false) {
        // Null or empty URLs do nothing.
        if (TextUtils.isEmpty(url)) return

        Logger.info("jump url %s", url)

        val scheme: String?
        if (UriUtils.isHttpUrl(url) && !forceNewTask) {
            // Redirect wrappers are unwrapped and the URL is made absolute before matching against
            // the mobile-site pattern.
            var httpUrl = UriUtils.toFullUrl(UriUtils.unwrapRedirectUrl(url))
            var isTargetScheme = false
            // Only mobile-site links are candidates for in-app pages; other web links skip to the
            // web fallback.
            if (RegexPatterns.mobileUrlPattern.matcher(httpUrl).find()) {
                val uri = Uri.parse(httpUrl)
                val segments = uri.pathSegments
                if (segments.size > 0) {
                    var type: String? = null
                    var builder: Uri.Builder? = null
                    // The first path segment chooses the page type through PathTypeMapper; an
                    // unknown segment leaves builder null.
                    type = PathTypeMapper.getTypeByPath(segments[0])
                    // type exist
                    if (type != null) {
                        // One segment maps to the type's page and two map to the type plus an id.
                        // A path /a/42?x=1 whose "a" maps to type T becomes page.jk/T/42?x=1,
                        // while three segments fall through to the web page.
                        if (segments.size == 1) {
                            builder = Uri.parse("jike://page.jk/$type").buildUpon()
                        } else if (segments.size == 2) {
                            val id = segments[1]
                            builder = Uri.parse("jike://page.jk/$type/$id").buildUpon()
                        }
                    }
                    // All query parameters of the web link are copied onto the in-app URI.
                    if (builder != null) { // 针对这两种情况，直接跳到客户端
                        for (key in uri.queryParameterNames) {
                            builder.appendQueryParameter(key, uri.getQueryParameter(key))
                        }
                        httpUrl = builder.build().toString()
                        isTargetScheme = true
                    }
                }
            }
            // While the account service is disabled the web screen opens directly; otherwise the
            // URL is wrapped in the in-app web page URI.
            if (!isTargetScheme) { // 不是两种默认能处理的，用WebView
                // the web screen needs no login, while the router sends a logged-out user back to the splash
                if (!ServiceHub.getAccountService().isEnabled) {
                    startIntent(context, Intent(context, WebActivity::class.java).putExtra("url", httpUrl))
                    return
                }
                // The web URL travels as the "url" query parameter.
                val uri = Uri.parse("jike://page.jk/web").buildUpon().appendQueryParameter("url", httpUrl)
                scheme = uri.toString()
            } else {
                scheme = httpUrl
            }
        } else {
            scheme = url
        }
        // From here the http branches and the plain branch meet: whatever scheme string was chosen
        // is parsed and sanitised by parseIntent.
        val it = parseIntent(scheme!!)
        if (it != null) {
            // Assignment replaces every flag parseIntent kept with NEW_TASK alone.
            if (forceNewTask) it.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            // An Intent no activity can handle is logged by scheme only and not started.
            val activity = it.resolveActivity(context.packageManager)
            if (activity != null) {
                startIntent(context, it)
            } else {
                Logger.info("jump scheme %s", Nulls.stringOrEmpty(it.scheme))
            }
        }
    }

    /**
     * Bind long click on view to auto toMain
     */
    @JvmStatic
    fun bindLongClickToMain(target: View) {
        // For a Toolbar the listener goes on its navigation button, read from the private
        // mNavButtonView field through reflection; other views get it directly.
        val toBindView = if (target is Toolbar) {
            Reflect.on(target).field("mNavButtonView").get<View>()
        } else {
            target
        }

        // A long press opens MainActivity and consumes the event by returning true.
        toBindView.setOnLongClickListener {
            toBindView.context.let {
                openActivity(it, MainActivity::class.java)
            }
            true
        }
    }

    /**
     * 打开通知管理
     */
    @JvmStatic
    fun openNotificationSettings(context: Context) {
        // DeviceRom.isSmartisan devices get the app-details page instead of notification settings.
        if (DeviceRom.isSmartisan) {
            openAppSettingsFor(context)
        } else {
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            // From Android O the package goes in the platform's EXTRA_APP_PACKAGE. Older versions
            // receive it under "app_package" and "package", and the uid under "app_uid".
            if (AndroidVersion.isAtLeastO()) {
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, context.applicationInfo.uid)
            } else {
                intent.putExtra("app_package", context.packageName)
                intent.putExtra("package", context.packageName)
                intent.putExtra("app_uid", context.applicationInfo.uid)
            }
            startIntent(context, intent)
        }

    }

    /**
     * Tries a vendor security app's launch Intent on the two ROMs DeviceRom detects, and otherwise
     * opens this app's details page.
     */
    @JvmStatic
    fun openFloatWindowSettings(context: Context) {
        var intent: Intent? = null
        // getLaunchIntentForPackage returns null when the package is not installed, which leads to
        // the app-details fallback below.
        if (DeviceRom.isOppo) {
            intent = context.packageManager.getLaunchIntentForPackage("com.oppo.safe")
        } else if (DeviceRom.isVivo) {
            intent = context.packageManager.getLaunchIntentForPackage("com.iqoo.secure")
        }
        // The app-details Intent covers other ROMs and vendor packages that are not installed.
        if (intent == null) {
            intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.parse("package:" + context.packageName)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            if (intent.resolveActivity(context.packageManager) != null) {
                startIntent(context, intent)
            } else {
                // Throwing here sends an unresolvable Intent to the same fallback as any other
                // exception.
                throw Exception("activity not found")
            }
        } catch (e: Exception) {
            Logger.error("jump to float window manage fail reason %s", e.toString())
            // The fallback always opens this app's details page in a new task through startIntent.
            val fallback = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            fallback.data = Uri.parse("package:" + context.packageName)
            fallback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startIntent(context, fallback)
        }

    }

    /**
     * Returns whether the user was logged in. onLoggedIn runs only in that case and is not kept
     * for later; otherwise the login window opens and false is returned.
     */
    @JvmStatic
    @JvmOverloads
    fun requireLogin(context: Context, title: String = "", onLoggedIn: (() -> Unit)? = null): Boolean {
        var loggedIn = true
        // An empty title leaves showLoginWindow to pick the configured default text.
        if (UserManager.getInstance().isLoginUser) {
            onLoggedIn?.invoke()
        } else {
            if (title.isEmpty()) showLoginWindow(context) else showLoginWindow(context, title)
            loggedIn = false
        }
        return loggedIn
    }

    /**
     * Three outcomes. Logged out shows the login window and returns false. Logged in with a bound
     * phone runs onLoggedIn and returns true. Logged in without a phone runs onPhoneNotBound and
     * returns false.
     */
    @JvmStatic
    fun isLoggedInFlow(title: String = DcConfigManager.getManifest().base.loginToast.OTHER, onPhoneNotBound: (() -> Unit)? = null, onLoggedIn: (() -> Unit)? = null): Boolean {
        return if (UserManager.getInstance().isLoginUser.not()) {
            showLoginWindowFor(title)
            false
        } else if (UserManager.getInstance().isPhoneBound) {
            onLoggedIn?.invoke()
            true
        } else {
            onPhoneNotBound?.invoke()
            false
        }
    }

    /**
     * Asks for camera and storage permissions and hands the result to StoryOpener, which opens the
     * capture page with the optional bundle.
     */
    fun openCameraPage(context: Context, finishAfter: Boolean = false, bundle: Bundle? = null) {
        Global.permissionService
                .requestAndMap(ContextUtils.getActivity(context), *PermissionUtil.cameraStoragePermissions)
                .subscribe(StoryOpener(context, bundle))
        // The finish call does not depend on the permission result; it runs whenever finishAfter
        // is true.
        if (finishAfter) {
            ContextUtils.getActivity(context).finish()
        }
    }

    /**
     * Each of username and id is added only when non-null.
     */
    fun openStoryList(context: Context, username: String? = null, id: String? = null) {
        val intent = Intent(context, StoryListActivity::class.java)
        if (username != null) {
            intent.putExtra("username", username)
        }
        if (id != null) {
            intent.putExtra("id", id)
        }
        startIntent(context, intent)
    }

    /**
     * Opens the map screen, then posts the footprint as a sticky event.
     */
    fun openMapDetail(context: Context, footprint: Footprint, zoomEnable: Boolean) {
        val intent = Intent(context, MapDetailActivity::class.java)
        startIntent(context, intent)
        // A sticky post keeps the event after posting, so the map screen can receive it when it
        // subscribes after it has started.
        EventBusHelper.postSticky(FootprintEvent(footprint, zoomEnable))
    }
}
