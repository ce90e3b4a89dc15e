/*
 * A developer screen that wires buttons, switches, spinners and text fields to debug actions: it
 * saves settings through ServiceHub.storeService and DebugState, opens other debug pages, posts a
 * test notification and can join or leave topics in bulk. setupContent does all the wiring once,
 * and bindLifecycle ties each Rx subscription to this activity. Each switch is first set from the
 * same store key or DebugState field that its listener writes, so the page shows the stored state
 * when it opens. The bulk topic action moves through pages with loadTopics, which keeps its
 * per-page progress in the topicCount and handledCount fields.
 */
package com.weltatix.jike.business.debug.ui

import android.app.DatePickerDialog
import android.app.PendingIntent
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputEditText
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.widget.RxTextView
import com.weltatix.jike.AppResources.ViewIds
import com.weltatix.jike.business.debug.domain.DebugState
import com.weltatix.jike.business.debug.ui.picture.DebugPictureFragment
import com.weltatix.jike.business.debug.ui.video.DebugVideoEntryActivity
import com.weltatix.jike.business.login.ui.PreLoginActivity
import com.weltatix.jike.business.main.ui.MainActivity
import com.weltatix.jike.business.main.ui.SubscribedTopicSort
import com.weltatix.jike.business.network.UnreadStatsRegistry
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.function.DrawableBitmapTransformer
import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.core.toast.DialogManager
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.DateFormatUtils
import com.weltatix.jike.core.util.DeviceRom
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.core.util.SystemUtil
import com.weltatix.jike.data.server.meta.configs.ApiEnv
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.event.EnvChangedEvent
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.helper.NotificationHelper
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.helper.bindView
import com.weltatix.jike.helper.mapData
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.model.api.AccountApi
import com.weltatix.jike.model.api.RequestParams
import com.weltatix.jike.model.api.SortOptions
import com.weltatix.jike.model.api.TopicApi
import com.weltatix.jike.network.ApiUrl
import com.weltatix.jike.upgrade.UpgradeManager
import com.weltatix.jike.view.widget.FanShapeProgressBar
import com.weltatix.jike.view.widget.RgSettingTab
import com.weltatix.jike.widget.view.poptext.PopTextView
import com.weltatix.jike.ui.activity.ViewCacheActivity
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.stringArray
import io.belvinor.jellow.R
import io.reactivex.Observable
import java.io.File
import java.util.Calendar
import java.util.Locale
import java.util.Random

class DebugActivity : ViewCacheActivity() {

    /**
     * Counter shown in jumpText: the red view adds one and the green view subtracts one, with no
     * lower bound, so it can go negative.
     */
    private var jumpCount = 0
    /**
     * The size of the page loadTopics is working on; it is reset for each page and read in
     * doOnComplete to choose between stopping and loading the next page.
     */
    private var topicCount = 0
    /**
     * How many topics on the current page passed TopicFilter; added to handledTotal when the page
     * finishes.
     */
    private var handledCount = 0

    override fun getLayoutResId(): Int
        = R.layout.activity_debug

    override fun isPageTrackingDisabled(): Boolean {
        return true
    }

    /**
     * Opens only for beta users or when SystemUtil.isDebuggable holds. Every other intent is
     * refused.
     */
    override fun checkIntent(intent: Intent): Boolean {
        return DisplayUtil.isBetaUser || SystemUtil.isDebuggable
    }

    /**
     * The trimmed text of etWeb, updated on each edit and opened when btnOpenWeb is clicked; it
     * starts empty.
     */
    private var webUrl = ""

    override fun setupContent() {
        StatusBarUtils.setContentTopMargin(findViewById<ScrollView>(ViewIds.layContainer))

        findViewById<Button>(ViewIds.btnDebugVideo).clicks().bindLifecycle(this).subscribe {
            Navigator.startIntent(this, Intent(this, DebugVideoEntryActivity::class.java))
        }

        // Host names come from the stored "env_list" ApiEnv, or an empty list when that value or
        // its hosts are missing.
        val hostNames = ServiceHub.storeService.get("env_list", ApiEnv::class.java)?.hosts?.map { it.name }?.toMutableList()
                ?: mutableListOf()
        findViewById<RgSettingTab>(ViewIds.layEnv).setSettingsValue(DisplayUtil.env)
        // "prod" is inserted first only when it is absent, e.g. stored hosts [test, beta] become
        // [prod, test, beta]; if it is already present it keeps its place.
        if (!hostNames.contains("prod")) {
            hostNames.add(0, "prod")
        }
        // Picking the current environment again does nothing; any other choice is saved under
        // "env", shown on the tab, announced with a toast and posted as an EnvChangedEvent.
        RxView.clicks(findViewById<RgSettingTab>(ViewIds.layEnv)).bindLifecycle(this).subscribe {
            DialogUtil.showItemsDialog(findViewById<RgSettingTab>(ViewIds.layEnv).context, hostNames, "选择测试环境") { _, which ->
                val selectedEnv = hostNames[which]
                if (DisplayUtil.env != selectedEnv) {
                    findViewById<RgSettingTab>(ViewIds.layEnv).setSettingsValue(selectedEnv)
                    ServiceHub.storeService.put("env", selectedEnv)
                    // point the unread-stats websocket at the newly selected environment
                    UnreadStatsRegistry.registerUnreadStats(ApiUrl.replaceHost("https://ws.example"))
                    Toaster.showText(String.format("已变更为%s环境", selectedEnv))
                    EventBusHelper.post(EnvChangedEvent())
                }
            }
        }

        // Set from "token_expire_short" (default false), the same key TokenExpireShortListener
        // writes.
        val tokenExpireShortTab = findViewById<RgSettingTab>(ViewIds.layTokenExpireShort)
        tokenExpireShortTab.setChecked(ServiceHub.storeService.getOrDefault("token_expire_short", false))
        tokenExpireShortTab.setSwCheckAction(TokenExpireShortListener.instance)

        // ItemInfoListener writes DebugState.enabled and also posts a ToggleFlag, so the switch
        // and the event stay in step.
        val itemInfoTab = findViewById<RgSettingTab>(ViewIds.layItemInfo)
        itemInfoTab.setChecked(DebugState.enabled)
        itemInfoTab.setSwCheckAction(ItemInfoListener.instance)

        // TopicInfoListener only writes DebugState.verbose, the same field this switch is set
        // from.
        val topicInfoTab = findViewById<RgSettingTab>(ViewIds.layTopicInfo)
        topicInfoTab.setChecked(DebugState.verbose)
        findViewById<RgSettingTab>(ViewIds.layTopicInfo).setSwCheckAction(TopicInfoListener.instance)


        // trim { it <= ' ' } removes spaces and control characters from both ends, so a pasted URL
        // with stray whitespace still opens.
        RxTextView.afterTextChangeEvents(findViewById<TextInputEditText>(ViewIds.etWeb)).bindLifecycle(this).subscribe {
            webUrl = it.editable().toString().trim { it <= ' ' }
        }
        // The text is restored before the change binding subscribes, so the binding's first event
        // carries the restored value and MarketTextListener saves it back trimmed.
        findViewById<TextInputEditText>(ViewIds.etMarket).setText(ServiceHub.storeService.getOrDefault("debug_market", ""))
        RxTextView.afterTextChangeEvents(findViewById<TextInputEditText>(ViewIds.etMarket)).bindLifecycle(this).subscribe(MarketTextListener.instance)

        findViewById<Button>(ViewIds.btnOpenWeb).clicks().bindLifecycle(this).subscribe {
            Navigator.openUrlAsync(this, webUrl)
        }
        findViewById<Button>(ViewIds.btnHybrid).clicks().bindLifecycle(this).subscribe {
            Navigator.openUrlAsync(this, "https://h5-beta.example/sdk-example")
        }

        // Toggles the user info block between visible and gone.
        findViewById<Button>(ViewIds.btnUserInfo).clicks().bindLifecycle(this).subscribe {
            findViewById<TextView>(ViewIds.tvUserInfo).let { it.visibility = if (it.visibility == View.VISIBLE) View.GONE else View.VISIBLE }
        }

        findViewById<Button>(ViewIds.btnDebugWmp).clicks().bindLifecycle(this).subscribe {
            Navigator.openFragment(this, DebugWxMiniProgramFragment::class.java)
        }

        // The local user summary is shown first; each fetchCurrentUser result is appended after
        // two newlines as pretty JSON, reading the current text so nothing already shown is lost.
        findViewById<TextView>(ViewIds.tvUserInfo).text = buildUserInfoText()
        AccountApi.fetchCurrentUser().bindLifecycle(this).subscribe {
            findViewById<TextView>(ViewIds.tvUserInfo).text = findViewById<TextView>(ViewIds.tvUserInfo).text.toString() + "\n\n" +
                    JsonUtil.toPrettyJson(it)
        }

        // The saved vendor is looked up in push_platforms; indexOf returns -1 when it is absent,
        // including the empty default, and the spinner then keeps its default position.
        val vendors = stringArray(R.array.push_platforms)
        vendors.toList().indexOf(ServiceHub.storeService.getOrDefault("custom_push_vendor", ""))
                .takeIf { it >= 0 }
                ?.let { position ->
                    findViewById<Spinner>(ViewIds.spinnerPush).setSelection(position)
                }
        // The listener is attached after setSelection so that restoring the position runs before
        // any handling code is in place.
        findViewById<Spinner>(ViewIds.spinnerPush).onItemSelectedListener = PushVendorSelectListener()

        findViewById<Button>(ViewIds.btnCrash).setOnClickListener(CrashClickListener.instance)
        // A random id serves as both the PendingIntent request code and the notification id, so
        // each test notification is separate; the extras mimic a push tap that opens MainActivity
        // on a topic page.
        findViewById<Button>(ViewIds.btnNotification).setOnClickListener {
            Toaster.showText(DeviceRom.getRomInfo())
            val notificationId = Random().nextInt()
            val pendingIntent = PendingIntent.getActivity(activity(), notificationId,
                    Intent(activity(), MainActivity::class.java).apply {
                        this.putExtra("fromPush", true)
                        this.putExtra("appLaunchMethod", "tap_notification")
                        this.putExtra("url", "jike://page.jk/topic/57cd1ba6014acc120013792c")
                    }, PendingIntent.FLAG_UPDATE_CURRENT)
            // Builds an android.resource URI for the raw notification_sound_chat resource in this
            // app's package, used as the channel sound.
            val notificationSoundUri = Uri.parse(String.format("%s://%s/raw/%s",
                    ContentResolver.SCHEME_ANDROID_RESOURCE, ServiceHub.application.packageName, "notification_sound_chat"))
            val notification = NotificationHelper.createNotificationBuilder(activity(), "chat", notificationSoundUri)
                    .setTicker("这是一条测试通知")
                    .setContentTitle("标题")
                    .setContentText("内容")
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setColor(color(R.color.notification_small_icon))
                    .build()
            NotificationHelper.notify(activity(), notificationId, notification)
        }

        // Position 0 means join and position 1 means leave; the click handler reads only the
        // selected position.
        findViewById<Spinner>(ViewIds.spinnerAction).adapter = ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, arrayOf("加入", "退出"))
        RxView.clicks(findViewById<Button>(ViewIds.btnTopicAction)).bindLifecycle(this).subscribe {
            val isSub = findViewById<Spinner>(ViewIds.spinnerAction).selectedItemPosition == 0
            DialogManager.showBuilder(DialogManager.createBuilderForContext(this)
                    .setMessage(String.format(Locale.CHINA, "确认要%s所有圈子？", if (isSub) "加入" else "退出"))
                    .setPositiveButton(R.string.ok) { _, _ ->
                        var loadMoreKey: Any? = null
                        // Maps an offset to one page of topics: joining pages the user-topics list
                        // by offset, while leaving pages the subscribed list by the load-more key
                        // captured in loadMoreKey.
                        val topicHandler: DrawableBitmapTransformer<Int, Observable<MutableList<Topic>>> = DrawableBitmapTransformer {
                            // The offset only reaches the all-topics request. The
                            // subscribed-topics request goes on from the key of the page before;
                            // after the page that gave none comes an empty one, which ends the scan.
                            if (isSub) TopicApi.listUserTopics(RequestParams.newBuilder().setOffset(it).build())
                            else if (it > 0 && loadMoreKey == null) Observable.just(mutableListOf())
                            else TopicApi.listSubscribedTopicsByFilter(SortOptions.create(SubscribedTopicSort.sortKeyName), loadMoreKey)
                                    .doOnNext { page -> loadMoreKey = page.loadMoreKey }.mapData()
                        }
                        // followState is the target state, 2 to join or 0 to leave; TopicFilter
                        // skips topics that already have it and TopicSubscribeMapper sends it with
                        // each request. The scan starts at offset 0 with nothing handled yet.
                        loadTopics(topicHandler, if (isSub) 2 else 0, 0, 0, findViewById<CheckBox>(ViewIds.cbOnlyOfficial).isChecked)
                        // The controls stay disabled while the scan runs; only loadTopics turns
                        // them back on, when it reaches an empty page.
                        setActionEnabled(false)
                    }
                    .setNegativeButton(R.string.cancel, null))
        }

        // The counter display starts at "0", matching jumpCount's initial value.
        findViewById<PopTextView>(ViewIds.jumpText).setText("0")
        findViewById<TextView>(ViewIds.red).clicks().bindLifecycle(this).subscribe {
            findViewById<PopTextView>(ViewIds.jumpText).setTextAnimated("${++jumpCount}", true)
        }
        findViewById<TextView>(ViewIds.green).clicks().bindLifecycle(this).subscribe {
            findViewById<PopTextView>(ViewIds.jumpText).setTextAnimated("${--jumpCount}", false)
        }

        findViewById<Button>(ViewIds.btnOpenYellowPage).clicks().bindLifecycle(this).subscribe {
            Navigator.openUrlAsync(activity(), "https://h5.example/examples-entry/#/")
        }
        findViewById<Button>(ViewIds.btnDebugDesignDialog).clicks().bindLifecycle(this).subscribe {
            Navigator.openFragment(this, DebugDesignDialogFragment::class.java)
        }

        // Both patch buttons go to singleton consumers: one enables the patch service and the
        // other clears it.
        findViewById<Button>(ViewIds.btnLoadPatch).clicks().bindLifecycle(this).subscribe(LoadPatchListener.instance)
        findViewById<Button>(ViewIds.btnCleanPatch).clicks().bindLifecycle(this).subscribe(CleanPatchListener.instance)

        findViewById<Button>(ViewIds.btnRecommendAbTest).clicks().bindLifecycle(this).subscribe {
            Navigator.openFragment(this, RecommendTestDebugFragment::class.java)
        }

        findViewById<Button>(ViewIds.btnCoordinate).clicks().bindLifecycle(this).subscribe {
            Navigator.openFragment(this, DebugLocationFragment::class.java)
        }

        findViewById<Button>(ViewIds.btnPicture).clicks().bindLifecycle(this).subscribe {
            Navigator.openFragment(this, DebugPictureFragment::class.java)
        }

        // The picker opens on the date saved under "debug_explore_date" (yyyy-MM-dd), or on
        // DateFormatUtils.newCalendar() when parsing yields null; ExploreDateSetListener saves the
        // choice in the same format.
        findViewById<Button>(ViewIds.btnDebugExploreDate).clicks().bindLifecycle(this).subscribe {
            val date = ServiceHub.storeService.getOrDefault("debug_explore_date", "")
            val calendar = DateFormatUtils.parseCalendar(date, "yyyy-MM-dd") ?: DateFormatUtils.newCalendar()
            DialogManager.show(DatePickerDialog(activity(), 0, ExploreDateSetListener,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)))
        }

        findViewById<Button>(ViewIds.btnPreLogin).clicks().bindLifecycle(this).subscribe {
            Navigator.openActivity(this, PreLoginActivity::class.java)
        }

        // A fixed sample value that shows the fan-shaped progress bar at 0.2.
        findViewById<FanShapeProgressBar>(ViewIds.progressBar).setProgress(0.2f)

        // Sets the button label from the flag; it is called once with the stored value and again
        // by ErrorNetworkToggleListener after each toggle.
        fun setErrorNotificationState(enabled: Boolean) {
            findViewById<Button>(ViewIds.btnErrorNetworkNotification).text = if (enabled) "开启网络错误提醒" else "关闭网络错误提醒"
        }
        setErrorNotificationState(ServiceHub.storeService.getOrDefault("rgwatcher_show_error_network_notification", false))
        RxView.clicks(findViewById<Button>(ViewIds.btnErrorNetworkNotification)).bindLifecycle(this).subscribe(ErrorNetworkToggleListener(::setErrorNotificationState))

        findViewById<Button>(ViewIds.btnDebugChat).clicks().bindLifecycle(this).subscribe {
            Navigator.openFragment(this, DebugChatFragment::class.java)
        }

        findViewById<Button>(ViewIds.btnDebugZxing).clicks().bindLifecycle(this).subscribe {
            Navigator.openFragment(this, DebugZxingFragment::class.java)
        }

        findViewById<Button>(ViewIds.btnDebugHaptic).clicks().bindLifecycle(this).subscribe {
            Navigator.openFragment(this, DebugVibrateFragment::class.java)
        }

        // Installs the APK at UpgradeManager's debug path; if the file does not exist, a toast
        // shows the path and nothing is installed.
        findViewById<Button>(ViewIds.btnInstall).clicks().bindLifecycle(this).subscribe {
            val apk = File(UpgradeManager.getDebugApkPath())
            if (!apk.exists()) {
                Toaster.showText(String.format("%s 不存在", apk.absolutePath))
                return@subscribe
            }
            UpgradeManager.installApk(activity(), apk)
        }

        findViewById<Button>(ViewIds.btnDebugSpan).clicks().bindLifecycle(this).subscribe {
            Navigator.openFragment(this, DebugSpanFragment::class.java)
        }

        // Attaches PersonalUpdateListener and sets the switch from DebugState.mockEnabled; it is
        // called once, right below.
        fun syncPersonalizedUpdate() {
            findViewById<RgSettingTab>(ViewIds.tabPersonalUpdate).apply {
                this.setSwCheckAction(PersonalUpdateListener.instance)
                this.setChecked(DebugState.mockEnabled)
            }
        }
        syncPersonalizedUpdate()
        // Recommend switch: RecommendListener writes DebugState.showOverlay, the field the switch
        // is set from.
        findViewById<RgSettingTab>(ViewIds.tabRecommend).apply {
            this.setSwCheckAction(RecommendListener.instance)
            this.setChecked(DebugState.showOverlay)
        }
        // MarkReadListener writes DebugState.traceEnabled and posts ToggleFlagCopy; the switch is
        // set from that field.
        findViewById<RgSettingTab>(ViewIds.tabDebugMarkRead).apply {
            this.setSwCheckAction(MarkReadListener.instance)
            this.setChecked(DebugState.traceEnabled)
        }
    }

    /**
     * Adds a toolbar action that opens an external URL through ACTION_VIEW; bindView ties the
     * click stream to that text view.
     */
    override fun setupToolbar(toolbar: Toolbar) {
        super.setupToolbar(toolbar)
        findViewById<TextView>(ViewIds.tvToolbarAction).apply {
            text = getString(R.string.activity_debug_jenkins)
            setTextColor(this@DebugActivity.color(R.color.jike_text_dark_gray))
            clicks().doOnNext {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://apk.example")))
            }.bindView(this).subscribe()
        }
    }

    /**
     * Four labelled lines from the current user, e.g. "id: <id>", followed by blank lines so the
     * JSON appended later stands apart.
     */
    private fun buildUserInfoText(): String {
        val user = UserManager.getInstance().user
        ServiceHub.condomService.resolveContext(ServiceHub.application, null)

        val screenName = String.format("screenName: %s", user.screenName())
        val userName = String.format("username: %s", user.username)
        val id = String.format("id: %s", user.id)
        val mobilePhone = String.format("mobilePhoneNumber: %s %s", user.areaCode, user.mobilePhoneNumber)
        return screenName + "\n" +
                userName + "\n" +
                id + "\n" +
                mobilePhone + "\n\n\n"
    }

    /**
     * Loads one page through topicHandler, filters it, sends a subscription change for each
     * remaining topic, and after all of them complete, calls itself with offset advanced by the
     * page size. For example, a first page of 20 topics with 5 passing the filter shows "
     * handledCount: 5" and continues at offset 20 with handledTotal 5. An empty page shows the end
     * toast, re-enables the controls and stops.
     */
    private fun loadTopics(topicHandler: DrawableBitmapTransformer<Int, Observable<MutableList<Topic>>>, followState: Int, offset: Int, handledTotal: Int, officialOnly: Boolean) {
        topicHandler
                .call(offset)
                .flatMap {
                    // The shared page state is reset here and read in doOnComplete once the whole
                    // page has finished.
                    topicCount = it.size
                    handledCount = 0
                    if (it.isEmpty()) {
                        Toaster.showText("扫描结束")
                        setActionEnabled(true)
                        // Completing with no items still runs doOnComplete, which then sees
                        // topicCount 0 and returns without loading again.
                        Observable.empty<Topic>()
                    } else {
                        Observable.fromIterable(it)
                    }
                }
                .filter(TopicFilter(officialOnly, followState))
                .doOnNext { handledCount++ }
                .flatMap(TopicSubscribeMapper(followState))
                .doOnComplete {
                    // a non-empty page means there may be more; continue with the next one
                    if (topicCount == 0) {
                        return@doOnComplete
                    }
                    // The running total goes into the next call as handledTotal, since
                    // handledCount is reset on every page.
                    val totalHandled = handledTotal + handledCount
                    findViewById<TextView>(ViewIds.tvSubscribeTopicsOutput).text = String.format(Locale.CHINA,
                            " handledCount: %s", totalHandled)
                    loadTopics(topicHandler, followState, offset + topicCount, totalHandled, officialOnly)
                }
                .bindLifecycle(this).subscribe()
    }

    /**
     * Turns on or off the three bulk-topic controls together, so a scan cannot be started again or
     * changed while it runs.
     */
    private fun setActionEnabled(enabled: Boolean) {
        findViewById<Spinner>(ViewIds.spinnerAction).isEnabled = enabled
        findViewById<CheckBox>(ViewIds.cbOnlyOfficial).isEnabled = enabled
        findViewById<Button>(ViewIds.btnTopicAction).isEnabled = enabled
    }

}
