/*
 * Drives the share-receiving landing screen with SEND and SEND_MULTIPLE intents and checks where
 * it forwards them. Each case builds a fresh landing screen through share and reads the next
 * intent it started from its shadow. Whether a user is logged in decides the target: the
 * post-creation screen when logged in, the login fragment after logOut. In both cases the landing
 * screen is expected to finish itself after forwarding.
 */
package com.weltatix.jike.business.receiveshare

import android.content.Intent
import android.net.Uri
import com.weltatix.jike.business.login.ui.LoginFragment
import com.weltatix.jike.business.personalupdate.create.ui.CreatePostPrepareActivity
import com.weltatix.jike.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Content another app shares into this one. */
@Config(qualifiers = "w360dp-h640dp")
class ReceiveShareTest : AppTest() {

    /**
     * Builds the landing screen with the given intent and runs it through create, start and
     * resume, so it has already acted on the share when returned.
     */
    private fun share(intent: Intent) = Robolectric.buildActivity(LandReceiveShareToJikeActivity::class.java, intent).setup().get()

    @Test
    fun sharedTextOpensPostCreationWithIt() {
        loginAs("Ivy")
        val landing = share(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this"))
        val next = shadowOf(landing).nextStartedActivity
        assertEquals(CreatePostPrepareActivity::class.java.name, next.component!!.className)
        // The shared text arrives unchanged under the oneStepText extra.
        assertEquals("look at this", next.getStringExtra("oneStepText"))
        assertTrue(landing.isFinishing)
    }

    @Test
    fun imagesGoAsOneListAndALoggedOutShareLeadsToLogin() {
        loginAs("Jay")
        val pictures = arrayListOf(Uri.parse("content://pics/1"), Uri.parse("content://pics/2"))
        val many = share(Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg").putParcelableArrayListExtra(Intent.EXTRA_STREAM, pictures))
        // Both URIs arrive under oneStepUrls as one list, equal in content and order to the list
        // that was shared.
        assertEquals(pictures, shadowOf(many).nextStartedActivity.getParcelableArrayListExtra<Uri>("oneStepUrls"))
        // logged out, the share leads to login instead
        logOut()
        val landing = share(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hi"))
        assertEquals(LoginFragment::class.java, shadowOf(landing).nextStartedActivity.getSerializableExtra("fragment_hub"))
        assertTrue(landing.isFinishing)
    }
}
