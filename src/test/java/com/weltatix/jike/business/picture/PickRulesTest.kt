/*
 * Unit-tests the pick rules under Robolectric, which supplies the Android classes that MediaItem
 * and Parcel need. The tests cover which items MediaPickAdapter lets be selected and how many, the
 * size, frame and duration limits behind isOversize with their hint texts, and how PictureChoice
 * clamps its limit and survives a parcel round trip.
 */
package com.weltatix.jike.business.picture

import android.app.Application
import android.os.Parcel
import com.weltatix.jike.business.picture.adapter.MediaPickAdapter
import com.weltatix.jike.business.picture.model.MediaItem
import com.weltatix.jike.business.picture.model.PictureChoice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The rules of the media pick screen: what may be picked, how many, and the hints for the rest. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PickRulesTest {

    /**
     * Width and height are set after construction, so the defaults give a 100 by 100 picture of
     * 1000 bytes.
     */
    private fun image(path: String, mime: String = "image/jpeg", size: Long = 1000, w: Int = 100, h: Int = 100) =
            MediaItem(path, mime, size).apply { width = w; height = h }

    private fun video(path: String, durationMs: Long) = MediaItem(path, "video/mp4", 1000).apply { duration = durationMs }

    @Test
    fun adapterSelectsImagesUpToTheLimitAndNeverVideos() {
        val adapter = MediaPickAdapter(2)
        val a = image("/a.jpg")
        val b = image("/b.jpg")
        adapter.updateData(true, listOf(a, b, video("/v.mp4", 5000)))
        assertEquals(4, adapter.itemCount) // camera slot first
        // toggleSelect ignores a video, so nothing is selected after this call.
        adapter.toggleSelect(video("/v.mp4", 5000))
        assertFalse(adapter.hasSelected())
        adapter.toggleSelect(a)
        adapter.toggleSelect(b)
        assertTrue(adapter.isFull())
        adapter.toggleSelect(image("/A.JPG")) // same path, other case: deselects a
        assertEquals(listOf(b), adapter.selected)
        assertFalse(adapter.isFull())
    }

    @Test
    fun oversizeRulesForPicturesGifsAndVideos() {
        // The limits are traced at their edges. A picture 30000 px wide passes and one 30001 px
        // wide fails, and one byte over 30 MB fails. A GIF fails above 800 px on a side or above
        // 300 frames, and invalidReason then names the frame count rather than the size.
        assertFalse(image("/p.jpg", w = 30000, h = 10).isOversize)
        assertTrue(image("/p.jpg", w = 30001, h = 10).isOversize)
        assertTrue(image("/p.jpg", size = 30L * 1024 * 1024 + 1).isOversize)
        val gif = image("/g.gif", "image/gif", w = 800, h = 800)
        assertFalse(gif.isOversize)
        gif.frameCount = 301
        assertTrue(gif.isOversize)
        assertEquals("帧数过大，无法添加", gif.invalidReason)
        assertTrue(image("/g.gif", "image/gif", w = 801, h = 800).isOversize)
        assertEquals("尺寸过大，无法添加", image("/big.jpg", w = 40000).invalidReason)
        // videos: 3 s up to (not including) 361 s
        assertTrue(video("/v", 2999).isOversize)
        assertFalse(video("/v", 3000).isOversize)
        assertFalse(video("/v", 360999).isOversize)
        assertTrue(video("/v", 361000).isOversize)
        assertEquals("上传视频时长需要在3～360s之间", video("/v", 361000).durationHint)
        assertEquals("请上传大于等于3秒的视频", video("/v", 1000).durationHint)
    }

    @Test
    fun choiceKeepsAtLeastOnePickAndItsOwnCopyOfThePicked() {
        val picked = mutableListOf("/a.jpg")
        val choice = PictureChoice.create("完成", picked, 0)
        // Adding to the caller's list after create leaves choice.options unchanged, so create
        // keeps its own copy. The limit of 0 is raised to 1, so the one existing pick already
        // fills the choice.
        picked += "/b.jpg"
        assertEquals(1, choice.limit)
        assertEquals(listOf("/a.jpg"), choice.options)
        assertTrue(choice.isFull)
        // setDataPosition(0) rewinds the parcel so that CREATOR reads from the start what
        // writeToParcel wrote. A limit of 9 with two options comes back not full.
        val parcel = Parcel.obtain()
        PictureChoice.create("完成", listOf("/a.jpg", "/b.jpg"), 9).writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val back = PictureChoice.CREATOR.createFromParcel(parcel)
        assertEquals(9, back.limit)
        assertEquals(listOf("/a.jpg", "/b.jpg"), back.options)
        assertFalse(back.isFull)
    }
}
