/*
 * Covers the story screens in Robolectric against the test server: liking another user's story
 * from their list, a topic's story tab, the introduction and permission pages that lead to the
 * camera, publishing from the editor, and switching cameras. addStory puts stories straight into
 * the feed state under the server lock. Screens are reached through Navigator calls; the intents
 * those calls record are then opened or built into activities. Camera and storage permissions are
 * granted or denied on the shadow application before a page opens, and the permission test
 * compares both outcomes.
 */
package com.weltatix.jike.business.story.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.view.TextureView
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.weltatix.jike.apiserver.routes.FeedPostRoutes
import com.weltatix.jike.business.main.ui.topicdetail.TopicActivity
import com.weltatix.jike.business.main.ui.topicdetail.fragment.TopicStoryWallFragment
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.core.permission.PermissionRequester
import com.weltatix.jike.core.util.PermissionUtil
import com.weltatix.jike.testing.AppTest
import io.belvinor.jellow.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCamera
import java.io.File

@Config(qualifiers = "w360dp-h640dp")
class StoryScreensTest : AppTest() {

    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Builds a story whose picture points at the test server's files route, stores it by id in the
     * feed state within one locked block, and returns it so callers have its id and author.
     */
    private fun addStory(author: String) = server.state.locked {
        FeedPostRoutes.Story(newId(), author, "${server.url}/files/s.jpg", null, false, emptyList())
                .also { FeedPostRoutes.feedState(this).stories[it.id] = it }
    }

    @Test
    fun anotherUsersDiaryIsLikedWithItsHeart() {
        loginAs("Ann")
        val story = addStory(server.state.addUser("Bo").username)
        Navigator.openStoryList(app, story.author)
        val list = open(shadowOf(app).nextStartedActivity)
        // Waits for both the header naming Bo's diary and the heart to be shown, so the touch
        // lands on a laid-out view.
        waitFor { "Bo的日记" in shownTexts(list.window.decorView) && list.findViewById<View>(R.id.ivStoryLike).isShown }
        touch(list.findViewById(R.id.ivStoryLike))
        waitFor { server.state.locked { story.likedBy.isNotEmpty() } }
    }

    @Test
    fun topicWithStoriesShowsItsStoryTab() {
        val me = loginAs("Bo")
        val topic = server.state.addTopic("Sketching")
        server.state.locked { topic.subscribers += me.username }
        addStory(me.username)
        // A bare activity serves only as a launch context; the intent it records is what the topic
        // screen is built from.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Navigator.openTopicById(host, topic.id, "test")
        val screen = Robolectric.buildActivity(TopicActivity::class.java, shadowOf(host).nextStartedActivity).setup().visible()
        val page = screen.get()
        waitFor { "日记" in shownTexts(page.findViewById(R.id.tab_layout)) }
        page.findViewById<ViewPager>(R.id.view_pager).currentItem = 2
        // single() throws unless exactly one TopicStoryWallFragment is attached; the wait passes
        // once its adapter holds the one seeded story.
        waitFor { page.supportFragmentManager.fragments.filterIsInstance<TopicStoryWallFragment>().single().recyclerView.adapter.dataCount() == 1 }
        // Takes the screen through pause, stop and destroy so it does not outlive the test.
        screen.pause().stop().destroy()
    }

    @Test
    fun introductionLeadsToTheCamera() {
        loginAs()
        shadowOf(app).grantPermissions(*PermissionUtil.cameraStoragePermissions)
        touch(open(Intent(app, StoryIntroductionActivity::class.java)).findViewById(R.id.tvEnter))
        // Peeks rather than pops, and checks that the started intent carries the editor fragment
        // class under the fragment_hub extra.
        waitFor { shadowOf(app).peekNextStartedActivity()?.getSerializableExtra("fragment_hub") == StoryEditFragment::class.java }
    }

    @Test
    fun cameraOpensOnlyOncePermissionIsGranted() {
        loginAs()
        shadowOf(app).denyPermissions(*PermissionUtil.cameraStoragePermissions)
        touch(open(Intent(app, StoryGetCameraPermissionActivity::class.java)).findViewById(R.id.tvGetPermission))
        waitFor { true }
        // the system is asked; no page of the app opens
        assertNull(shadowOf(app).nextStartedActivity.component)
        assertNull(shadowOf(app).nextStartedActivity)

        // After the permissions are granted, the same tap on a fresh page must start an intent
        // that names a component.
        shadowOf(app).grantPermissions(*PermissionUtil.cameraStoragePermissions)
        touch(open(Intent(app, StoryGetCameraPermissionActivity::class.java)).findViewById(R.id.tvGetPermission))
        waitFor { shadowOf(app).peekNextStartedActivity()?.component != null }
    }

    @Test
    fun editorPublishesThePictureWithItsText() {
        val me = loginAs()
        shadowOf(app).grantPermissions(*PermissionUtil.cameraStoragePermissions)
        val picture = File(app.cacheDir, "story.png")
        // Writes a 90 by 90 PNG into the cache directory, so the editor has a real file to load
        // through a file URI.
        picture.outputStream().use { Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // a link's text and picture fill the editor, as the router's "createstory" page passes them
        val host = open(Intent(app, FragmentActivity::class.java)) as FragmentActivity
        PermissionRequester.ensureFragment(host) // as the app's BaseActivity does
        // The text and picUrl keys of the bundle carry the label and the picture into the camera
        // page.
        Navigator.openCameraPage(host, bundle = Bundle().apply { putString("text", "morning"); putString("picUrl", Uri.fromFile(picture).toString()) })
        waitFor { shadowOf(host).peekNextStartedActivity() != null }
        val editor = openStarted()
        waitFor { editor.findViewById<View>(R.id.tvPush).isShown }
        touch(editor.findViewById(R.id.tvPush))
        // First waits for any story by this user, then asserts that exactly one exists and that
        // its text labels are just the passed text.
        waitFor { server.state.locked { FeedPostRoutes.feedState(this).stories.values.any { it.author == me.username } } }
        assertEquals(listOf("morning"), server.state.locked { FeedPostRoutes.feedState(this).stories.values.single { it.author == me.username }.textLabels })
    }

    @Test
    fun switchCameraTurnsThePreviewToTheFrontCamera() {
        loginAs()
        shadowOf(app).grantPermissions(*PermissionUtil.cameraStoragePermissions)
        val host = open(Intent(app, FragmentActivity::class.java)) as FragmentActivity
        PermissionRequester.ensureFragment(host)
        Navigator.openCameraPage(host)
        waitFor { shadowOf(host).peekNextStartedActivity() != null }
        val editor = openStarted()
        // the device's two cameras, each listing its zoom steps
        for (id in listOf(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT)) Camera.open(id).apply { parameters.set("zoom-ratios", "100,200") }.release()
        var texture: TextureView? = null
        waitFor { texture = editor.window.decorView.tree().filterIsInstance<TextureView>().firstOrNull(); texture != null }
        // the preview starts once its texture is drawn, as a device's window reports it
        texture!!.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 720, 1280)
        // The first preview must use the back camera; the switch button must then open the front
        // one.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId())
        touch(editor.findViewById(R.id.btnSwitchCamera))
        waitFor { ShadowCamera.getLastOpenedCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT }
    }
}
