/*
 * Puts a user avatar into an ImageView and, for a BadgeImageView, also sets badges and a story
 * ring. loadAvatar uses a Glide load when the user has a non-empty thumbnail url and otherwise
 * draws a letter avatar. It merges that Completable with the badge load, so the ImageOptions
 * callback runs only after both complete. The private helpers each map some ImageOptions fields to
 * one concern: transforms and border for the remote load, drawing for the fallback bitmap, and
 * ring colours from the user's story flags.
 */
package com.weltatix.jike.ui.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextUtils
import android.widget.ImageView
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.ex.AvatarMissUserException
import com.weltatix.jike.ex.GenerateAvatarException
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.helper.ColorUtils
import com.weltatix.jike.model.api.CoupleIcons
import com.weltatix.jike.widget.animation.BitmapUtils
import com.weltatix.jike.widget.transform.RoundedCornerTransform
import com.weltatix.jike.widget.transform.SimpleCircleTransform
import com.weltatix.jike.widget.view.badge.BadgeImageView
import com.weltatix.jike.widget.view.badge.BadgeInfo
import com.weltatix.jike.widget.view.badge.CircleHelper
import io.belvinor.android.sdk.attr.dimensionPixelSize
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R
import io.reactivex.Completable
import io.reactivex.subjects.CompletableSubject
import java.util.Locale

/**
 * Status icons such as couple icons and verified marks are added only while badgesEnabled is true.
 * The left-bottom avatar badge and the story ring do not depend on it.
 */
object AvatarLoader {

    private var badgesEnabled = true

    @JvmStatic
    @JvmOverloads
    fun loadAvatar(user: User?, iv: ImageView, opt: ImageOptions = ImageOptions.buildDefault()) {
        // A null user is logged as an error. Nothing is loaded, and the options callback is not
        // invoked.
        if (user == null) {
            Logger.get().error(AvatarMissUserException())
            return
        }
        var t = if (hasThumbnail(user)) {
            // Scrollable lists use the small url and all others use the thumbnail url. The !!
            // relies on hasThumbnail having already found a non-null avatarImage.
            val url = user.avatarImage!!.run { if (opt.scrollable) preferSmallUrl() else preferThumbnailUrl() }
            loadRemoteAvatar(iv, url, opt)
        } else applyGeneratedAvatar(iv, user.screenName(), opt)
        if (iv is BadgeImageView) {
            val badges = mutableListOf<BadgeInfo>()
            if (badgesEnabled) {
                // With fitContent and trailing icons, the first trailing icon is the badge.
                // Otherwise a non-empty couple icon url is used; failing that, the verified
                // drawable when showDivider is set and the user is verified; failing that, no
                // badge.
                if (opt.fitContent && user.hasTrailingIcons()) {
                    badges += BadgeInfo(user.trailingIcons[0].picUrl, BadgeInfo.bottomRightRect)
                } else {
                    (CoupleIcons.getIconUrl(user.username)?.takeIf { it.isNotEmpty() }
                            ?: if (opt.showDivider && user.isVerified) R.drawable.ic_common_verified else null)?.let {
                        badges += BadgeInfo(it, BadgeInfo.bottomRightRect)
                    }
                }
            }
            // The avatar's own badge needs both a non-empty url and showPlaceholder.
            user.avatarImage?.badgeUrl?.apply { if (isNotEmpty() && opt.showPlaceholder) badges += BadgeInfo(this, BadgeInfo.leftBottomRect) }
            val colors = buildStoryRingColors(iv.context, user, opt.hasTopLine)
            // The gradient border is set on every call, including with an empty colour array.
            CircleHelper.setBorderGradient(iv, colors, iv.context.dip(2).toFloat(),
                    iv.context.dip(2))
            t = t.mergeWith(iv.setBadges(badges))
        }
        // Subscribing starts the merged Completable, and the options callback runs once it
        // completes.
        t.doOnComplete { opt.invokeCallback() }
                .subscribe()
    }

    fun hasThumbnail(user: User): Boolean {
        // Returns false both when there is no avatar image and when its thumbnail url is null. It
        // returns true only for a non-empty url.
        return user.avatarImage?.preferThumbnailUrl()?.isNotEmpty() ?: return false
    }

    private fun applyGeneratedAvatar(view: ImageView, text: String, opt: ImageOptions): Completable {
        view.setImageBitmap(
                generateAvatarBitmap(
                        view.context, text,
                        view.context.dimensionPixelSize(R.dimen.comment_avatar_size),
                        opt.topOffset
                )
        )
        // The bitmap is set synchronously, so the returned Completable is already complete.
        return Completable.complete()
    }

    private fun loadRemoteAvatar(view: ImageView, url: String, opt: ImageOptions): Completable {
        var r = RgGlideRequests.with(view)
                .asBitmap()
                .load(url)
                .placeholder(R.drawable.placeholder_avatar)
        // A columnCount of 1 gives a circular crop, plus a border topOffset wide in
        // backgroundColor when topOffset is positive. Otherwise a positive extraSpace gives
        // rounded corners sized by extraSpace.
        if (opt.columnCount == 1) {
            r = r.transform(SimpleCircleTransform(view.context))
            if (opt.topOffset > 0) {
                CircleHelper.setBorder(view, opt.backgroundColor, opt.topOffset.toFloat())
            }
        } else if (opt.extraSpace > 0) {
            r = r.transform(RoundedCornerTransform(view.context, opt.extraSpace.toFloat()))
        }
        if (!opt.enabled) r = r.dontAnimateTyped()
        // dontTransform removes the circle or rounded-corner transform chosen above.
        if (opt.hasBottomLine) r = r.dontTransform()
        // The subject completes when listenReady's callback fires for the request that into(view)
        // starts.
        val t = CompletableSubject.create()

        r.listenReady { t.onComplete() }
                .into(view)
        return t
    }

    private fun generateAvatarBitmap(context: Context, text: String, size: Int, offset: Int): Bitmap? {
        Logger.get().error(GenerateAvatarException("generate avatar is deprecated"))
        val bitmap = BitmapUtils.createBitmap(size, size)
        if (bitmap != null) {
            val canvas = Canvas(bitmap)
            // r is the radius. For example, size 96 gives a gray circle of radius 48 and, on top
            // of it, a circle of radius 48 minus offset, so the gray shows as a ring offset pixels
            // wide.
            val r: Int = size / 2
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = context.color(R.color.jike_background_gray)
            canvas.drawCircle(r.toFloat(), r.toFloat(), r.toFloat(), paint)
            val paint2 = Paint(Paint.ANTI_ALIAS_FLAG)
            // The colour is seeded by the text's hash, so the same text always gets the same
            // colour.
            paint2.color = ColorUtils.randomColor(text.hashCode())
            canvas.drawCircle(r.toFloat(), r.toFloat(), (r - offset).toFloat(), paint2)
            // Only the first character, uppercased, is drawn, and only if it is a graphic
            // character.
            val letter = text.toUpperCase(Locale.US).substring(0, 1)
            if (TextUtils.isGraphic(letter)) {
                val paint3 = Paint(Paint.ANTI_ALIAS_FLAG)
                val rect = Rect()
                paint3.textSize = ResUtil.getDimensionPixelSize(R.dimen.text_20).toFloat()
                paint3.getTextBounds(letter, 0, letter.length, rect)
                paint3.color = context.color(R.color.white)
                paint3.textAlign = Paint.Align.CENTER
                val fm = paint3.fontMetricsInt
                // Placing the baseline at r minus (bottom + top) / 2 centres the glyph vertically.
                // top is negative, so top -20 and bottom 5 give (5 - 20) / 2 = -7 in integer
                // division, which puts the baseline at r + 7.
                canvas.drawText(letter, r.toFloat(), (r - (fm.bottom + fm.top) / 2).toFloat(), paint3)
            }
        }
        return bitmap
    }

    /**
     * When isFirst is true there is no ring. Otherwise unread stories get a three-colour gradient,
     * public stories alone get a single gray, and any other case gets an empty array.
     */
    private fun buildStoryRingColors(context: Context, user: User, isFirst: Boolean): IntArray = if (isFirst) {
        IntArray(0)
    } else {
        if (user.hasUnreadStories) {
            intArrayOf(
                    context.color(R.color.vivid_orange),
                    context.color(R.color.light_orange),
                    context.color(R.color.light_blue)
            )
        } else if (user.hasPublicStories) {
            intArrayOf(context.color(R.color.jike_divider_gray))
        } else {
            IntArray(0)
        }
    }
}
