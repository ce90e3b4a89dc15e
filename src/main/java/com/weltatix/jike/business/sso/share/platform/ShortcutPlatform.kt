/*
 * Adds a topic shortcut to the home screen. performShare may first show a guide dialog, then loads
 * the topic image as a bitmap, and the listener pins a shortcut that opens the topic's page. It
 * uses ShortcutManager on Android O and later and a launcher broadcast before that. The stored
 * "show_short_cut_guide_tip" flag, which the don't-remind button sets, suppresses the dialog.
 */
package com.weltatix.jike.business.sso.share.platform

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.target.Target
import com.weltatix.jike.business.sso.share.ShareData
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.toast.DialogManager
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.AndroidVersion
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.glide.DefaultRequestListener
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.Navigator
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.net.Uri
import io.belvinor.android.sdk.attr.drawable
import io.belvinor.jellow.R

class ShortcutPlatform(activity: Activity, shareHolder: ShareData) : BaseSharePlatform(activity, shareHolder) {

    override val shareMethod = "Shortcut"

    override val label = "添加到桌面"

    override val icon: Drawable?
        get() = activity.drawable(R.drawable.ic_share_add_to_homescreen)

    override fun showsPreview(): Boolean = false

    override fun performShare() {
        // The flag defaults to false, so the dialog shows on every call until the user taps the
        // negative button.
        if (!ServiceHub.storeService.getOrDefault("show_short_cut_guide_tip", false)) {
            val alertDialog = DialogManager.createBuilderForContext(activity)
                    .setTitle("已尝试添加到桌面")
                    .setMessage("若添加失败，请先在系统设置中打开「创建桌面快捷方式」功能")
                    .setPositiveButton("了解如何打开") { _, _ ->
                        Navigator.openUrlAsync(activity, "https://post.example/2019/03/07/1860/")
                    }
                    .setNegativeButton("不再提醒", DontRemindListener)
                    .setNeutralButton("知道了", DismissListener)
                    .create()
            DialogManager.show(alertDialog)
        }
        // With no topic, only the dialog can appear and no image is loaded.
        shareHolder.topic?.let {
            // override(100) requests a 100-by-100 bitmap, and submit starts the load without a
            // view, so the result arrives only through the listener.
            RgGlideRequests.with(activity).asBitmap().override(100).load(it.preferMiddleUrl()).listener(ShortcutIconListener(it, this)).submit()
        }
    }


    private class ShortcutIconListener(private val topic: Topic, private val platform: ShortcutPlatform) : DefaultRequestListener<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            // Posts the shortcut work through the handler service instead of doing it inside the
            // Glide callback.
            ServiceHub.handlerService.post {
                val intent = Intent().setData(Uri.parse("jike://page.jk/topic/${topic.id}")).apply {
                    action = Intent.ACTION_VIEW
                }
                // On O and later the topic id serves as the shortcut id and the icon is an
                // adaptive bitmap. No success toast is shown on this path.
                if (AndroidVersion.isAtLeastO()) {
                    (platform.activity.getSystemService(Context.SHORTCUT_SERVICE) as ShortcutManager).requestPinShortcut(
                            ShortcutInfo.Builder(platform.activity, topic.id())
                                    .setShortLabel(topic.content)
                                    .setIcon(Icon.createWithAdaptiveBitmap(resource))
                                    .setIntent(intent)
                                    .build(), null)
                } else {
                    // Older launchers get the install broadcast with "duplicate" set to true. The
                    // toast reports success right after sending, without waiting for any reply.
                    platform.activity.sendBroadcast(Intent("com.android.launcher.action.INSTALL_SHORTCUT").putExtra("duplicate", true).putExtra(Intent.EXTRA_SHORTCUT_NAME, topic.content).putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent).putExtra(Intent.EXTRA_SHORTCUT_ICON, resource))
                    Toaster.showText("添加成功")
                }
            }
            // Returns the parent's result, so DefaultRequestListener decides how the loaded
            // resource is handled.
            return super.onResourceReady(resource, model, target, dataSource, isFirstResource)
        }
    }

    private object DontRemindListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            ServiceHub.storeService.put("show_short_cut_guide_tip", true)
        }
    }

    private object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {

        }
    }
}
