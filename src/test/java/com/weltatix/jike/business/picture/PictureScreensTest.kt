/*
 * Drives the picture screens end to end under Robolectric against the app's test server. A content
 * provider registered for the media authority answers queries as the device's media store. Pick
 * opens MediaPickActivity through Navigator from a host FragmentActivity and later hands its
 * result back to that host. Each test taps cells or buttons, then checks what the caller receives,
 * which toasts appear or what the server recorded. The media store rows live in a companion list
 * shared by all tests, so each test calls mediaStore first to register the provider and empty that
 * list.
 */
package com.weltatix.jike.business.picture

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.business.picture.adapter.MediaPickAdapter
import com.weltatix.jike.business.picture.model.PictureChoice
import com.weltatix.jike.apiserver.routes.ScreensRoutes
import com.weltatix.jike.business.picture.ui.AvatarPictureActivity
import com.weltatix.jike.business.picture.ui.ImagePickDetailActivity
import com.weltatix.jike.business.picture.ui.MediaPickActivity
import com.weltatix.jike.core.permission.PermissionRequester
import com.weltatix.jike.core.util.PermissionUtil
import java.io.File
import android.graphics.Rect
import android.widget.TextView
import com.weltatix.jike.business.picture.model.PicturePayload
import com.weltatix.jike.business.picture.ui.PictureActivity
import com.weltatix.jike.data.server.meta.Picture
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.testing.AppTest
import io.belvinor.jellow.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The picture screens as Navigator opens them. */
@Config(qualifiers = "w360dp-h640dp")
class PictureScreensTest : AppTest() {

    /**
     * A getter, so every use reads the application of the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * nextStartedActivity also removes the intent from the shadow's queue, so each call yields a
     * different start.
     */
    private fun nextStarted(): Intent = shadowOf(app).nextStartedActivity

    /** The device's media store: the rows the test puts in, as MediaStore.Files answers them. */
    class MediaStoreProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query is answered from rows with the row index as _id; projection, selection and
         * sort are ignored. A last path segment that is not a number yields all rows, so a query
         * on the whole table lists every stored item.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
                MatrixCursor(arrayOf("_id", "_data", "mime_type", "_size", "duration")).apply {
                    // the address of one item (…/media/<id>) gives that row, others every row
                    val id = uri.lastPathSegment?.toIntOrNull()
                    rows.forEachIndexed { i, it -> if (id == null || id == i) addRow(arrayOf<Any>(i, *it)) }
                }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

        /**
         * Shared by every provider instance and every test. mediaStore empties it, storeImage
         * appends to it, and tests may edit a row in place.
         */
        companion object {
            /** path, MIME type, size, duration of each row */
            val rows = mutableListOf<Array<Any>>()
        }
    }

    /** A PNG in the app's files, listed in the media store. */
    private fun storeImage(name: String): String {
        // The image is written for real so that file.length() gives the size recorded in the row,
        // and so the screens can decode it.
        val file = File(app.cacheDir, name)
        file.outputStream().use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        MediaStoreProvider.rows += arrayOf(file.path, "image/png", file.length(), 0L)
        return file.path
    }

    /** The pick screen a caller opens through Navigator, showing the media store's [count] items. */
    private inner class Pick(limit: Int, count: Int, videos: Boolean = false) {
        /**
         * The order in init matters. Permissions and the permission fragment must exist before
         * Navigator asks for the pick. The started intent is taken only once it appears. The grid
         * is read only once it holds count items plus the camera slot.
         */
        val host = open(Intent(app, FragmentActivity::class.java)) as FragmentActivity
        var picked: List<String>? = null
        val request: Intent
        val pick: MediaPickActivity

        init {
            shadowOf(app).grantPermissions(*PermissionUtil.cameraStoragePermissions)
            PermissionRequester.ensureFragment(host) // as the app's BaseActivity does
            // The subscription keeps whatever list the caller receives, and returned waits for it
            // to be set.
            Navigator.requestMediaPickList(host, PictureChoice.createWithConfirm(null, limit).apply { showPreview = videos }).subscribe { picked = it }
            waitFor { shadowOf(host).peekNextStartedActivityForResult() != null }
            // Taking the intent also removes it from the queue; the same intent is kept so
            // returned can route the result back against it.
            request = shadowOf(host).nextStartedActivityForResult.intent
            pick = open(request) as MediaPickActivity
            waitFor { grid().adapter!!.itemCount == count + 1 } // camera slot first
        }

        /**
         * The grid is the first child of layContainer. Adapter position 0 is the camera slot, and
         * the media items start at 1.
         */
        fun grid() = pick.layContainer.getChildAt(0) as RecyclerView

        fun cell(i: Int): View {
            // RecyclerView binds holders only after layout, and until then
            // findViewHolderForAdapterPosition gives null.
            waitFor { grid().findViewHolderForAdapterPosition(i) != null }
            return grid().findViewHolderForAdapterPosition(i)!!.itemView
        }

        /** Hands the pick screen's result to the caller; what the caller got. */
        fun returned(): List<String> {
            assertEquals(Activity.RESULT_OK, shadowOf(pick).resultCode)
            // Delivering the pick screen's result intent to the host, against the original
            // request, is what completes the Navigator subscription.
            shadowOf(host).receiveResult(request, Activity.RESULT_OK, shadowOf(pick).resultIntent)
            waitFor { picked != null }
            return picked!!
        }
    }

    /** Waits for a toast of [text] (Toaster shows its text in a view of its own). */
    private fun toasted(text: String) = waitFor {
        // Robolectric keeps every toast shown since the test began, so an earlier toast with the
        // same text also ends the wait.
        shadowOf(app).shownToasts.any { it.view?.findViewById<TextView>(R.id.tv_toast)?.text?.toString() == text }
    }

    private fun mediaStore(vararg names: String): List<String> {
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        MediaStoreProvider.rows.clear()
        return names.map { storeImage(it) }
    }

    @Test
    fun mediaPickAndPickDetailReturnThePickedImagesToTheCaller() {
        loginAs()
        // a.png and b.png become rows 0 and 1, which are grid positions 1 and 2.
        val (first, second) = mediaStore("a.png", "b.png")
        val screen = Pick(9, 2)
        val pick = screen.pick
        val cell = screen::cell
        // lay_check selects the first picture in place. Touching iv_pic of the second picture
        // opens the detail screen instead.
        touch(cell(1).findViewById(R.id.lay_check))
        touch(cell(2).findViewById(R.id.iv_pic))
        // the detail opens on the tapped picture; checking it there and confirming sends both
        val detail = openStarted() as ImagePickDetailActivity
        // Pager index 1 is the second picture, the one tapped at grid position 2.
        assertEquals(1, detail.pager.currentItem)
        touch(detail.layCheck)
        assertEquals("已选择（2 / 9）", detail.tvSelected.text.toString())
        touch(detail.tvConfirm)
        assertEquals(setOf(first, second), screen.returned().toSet())
    }

    @Test
    fun pickScreenRefusesOversizePicturesShortVideosAndPicksOverTheLimit() {
        loginAs()
        // big.png is the last row. Its size is column 2 of the row array (path, MIME type, size,
        // duration) and is raised afterwards, so the file on disk stays small.
        val (small, other, big) = mediaStore("a.png", "b.png", "big.png")
        MediaStoreProvider.rows.last()[2] = 30L * 1024 * 1024 + 1 // bytes: over the 30 MB a picture may have
        val clip = File(app.cacheDir, "short.mp4").apply { writeBytes(ByteArray(64)) }
        // A clip of 1000 ms in the duration column, under the three-second minimum.
        MediaStoreProvider.rows += arrayOf(clip.path, "video/mp4", clip.length(), 1000L)
        // With a limit of 1 and four items (three images and the clip), the grid waits for five
        // positions.
        val screen = Pick(1, 4, videos = true)
        val items = (screen.grid().adapter as MediaPickAdapter).images
        // Cells are looked up by path in the adapter's images list, plus one for the camera slot,
        // so the test does not depend on the order in which the adapter lists items.
        val cell = { path: String -> screen.cell(items.indexOfFirst { it.path == path } + 1) }
        touch(cell(big).findViewById(R.id.lay_check))
        toasted("尺寸过大，无法添加")
        // The clip is touched on its whole cell, not on its check box.
        touch(cell(clip.path))
        toasted("请上传大于等于3秒的视频")
        // With a limit of 1, the first valid pick fills the choice. The second touch only shows
        // the limit toast and leaves the picture unselected.
        touch(cell(small).findViewById(R.id.lay_check))
        touch(cell(other).findViewById(R.id.lay_check))
        toasted("最多只能选择 1 张")
        assertEquals(listOf(small), (screen.grid().adapter as MediaPickAdapter).selected.map { it.path })
    }

    /** The folder list's first entry once Google Photos is installed: its external picker. */
    private fun chooseGooglePhotos(pick: MediaPickActivity) {
        touch(pick.layFolder)
        // the list slides down from under the bar
        waitFor { pick.listFolder.isShown && pick.listFolder.translationY == 0f && pick.listFolder.findViewHolderForAdapterPosition(0) != null }
        touch(pick.listFolder.findViewHolderForAdapterPosition(0)!!.itemView)
    }

    @Test
    fun googlePhotosPictureIsReturnedWithTheCheckedOnes() {
        loginAs()
        val (local) = mediaStore("a.png")
        // Installing this package makes the folder list offer its external picker as the first
        // entry.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.apps.photos"; versionName = "5.0" })
        val screen = Pick(2, 1)
        // One local picture is checked first, which leaves room for one more under the limit of 2.
        touch(screen.cell(1).findViewById(R.id.lay_check))
        chooseGooglePhotos(screen.pick)
        val photos = shadowOf(screen.pick).nextStartedActivityForResult
        assertEquals("com.google.android.apps.photos.picker.external.ExternalPickerActivity", photos.intent.component!!.className)
        // Google Photos answers with the address of a picture of the media store
        val remote = storeImage("remote.png")
        // The address ends in 1, and the provider reads that as row index 1. That row is
        // remote.png, because a.png is row 0.
        shadowOf(screen.pick).receiveResult(photos.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/1")))
        // The pick screen finishes by itself after the external result. The checked local picture
        // comes first in the returned list and the external one after it.
        waitFor { screen.pick.isFinishing }
        assertEquals(listOf(local, remote), screen.returned())
    }

    @Test
    fun googlePhotosIsNotOpenedWhenThePickIsFull() {
        loginAs()
        mediaStore("a.png")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.apps.photos"; versionName = "5.0" })
        // The one local picture fills a limit of 1, so choosing the external picker must not start
        // it.
        val screen = Pick(1, 1)
        touch(screen.cell(1).findViewById(R.id.lay_check))
        chooseGooglePhotos(screen.pick)
        // null means no activity was started for a result.
        assertEquals(null, shadowOf(screen.pick).nextStartedActivityForResult)
        toasted("最多只能选择 1 张")
    }

    @Test
    fun avatarPictureLikesTheShownUsersAvatar() {
        loginAs()
        val friend = server.state.addUser("friend", "+86", "1390000" + (1000..9999).random(), "secret1")
        // The payload carries the friend's username, so the like shown on this screen goes to that
        // user.
        Navigator.openPicture(app, PicturePayload(Picture("${server.url}/avatar.jpg"), View(app), friend.username, ""), AvatarPictureActivity::class.java)
        val avatar = open(nextStarted())
        waitFor { avatar.findViewById<View>(R.id.lay_like).isShown }
        touch(avatar.findViewById(R.id.iv_like))
        // The like is checked on the server side, where ScreensRoutes records it under the
        // friend's username.
        waitFor { ScreensRoutes.of(server.state).avatarLikes[friend.username].orEmpty().isNotEmpty() }
    }

    @Test
    fun pictureViewerSwipesBetweenPictures() {
        loginAs()
        val pictures = listOf(Picture("${server.url}/a.jpg"), Picture("${server.url}/b.jpg"), Picture("${server.url}/c.jpg"))
        // The viewer starts at index 1 of three pictures, and its label counts from one, so it
        // reads 2 / 3.
        Navigator.openPicture(app, PicturePayload(1, pictures, emptyList<Rect>()))
        val activity = open(nextStarted()) as PictureActivity
        val index = activity.findViewById<TextView>(R.id.tv_pic_index)
        assertEquals("2 / 3", index.text.toString())
        // Setting currentItem directly is enough to update the label, without a swipe.
        activity.pager.currentItem = 2
        assertEquals("3 / 3", index.text.toString())
    }
}
