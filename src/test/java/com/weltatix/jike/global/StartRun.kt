/*
 * Walks through an app start so it can be looked at, not checked. It optionally seeds a logged-in
 * user with posts, then follows the activities started from the splash screen, printing and
 * screenshotting each one. Native graphics mode lets the decor view draw real pixels into a
 * Bitmap.
 */
package com.weltatix.jike.global

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.weltatix.jike.business.launch.ui.SplashActivity
import com.weltatix.jike.testing.AppTest
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (not a test: no assertions; surefire runs it only when named):
 * `mvn -B test -Dtest=StartRun -Dsurefire.failIfNoSpecifiedTests=false`. RgApp starts against the
 * API server replacement, then SplashActivity and each activity it opens, to the screen it stays
 * on. Each screen's shown text is printed and its screenshot saved as target/start/N-Screen.png.
 * By default a demo user with two posts is logged in first (the main screen and its feed);
 * `-Dstart.newUser=true` starts logged out (onboarding).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartRun : AppTest() {

    @Test
    fun start() {
        // Boolean.getBoolean reads a JVM system property and is false when the property is absent,
        // so the logged-in start is the default.
        if (!java.lang.Boolean.getBoolean("start.newUser")) {
            val me = loginAs("Demo")
            server.state.addPost(me.username, "Hello from the API server replacement")
            server.state.addPost(me.username, "A second post in the home feed")
        }
        var screen: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Five steps bound the walk in case screens keep starting one another.
        for (step in 1..5) {
            // Waits up to 3000 for the screen to finish. If waitFor fails, for example on a screen
            // that stays open, runCatching swallows it so the screen is still shown.
            runCatching { waitFor(3000) { screen.isFinishing } }
            show(step, screen)
            // No started activity means the app stays on this screen, so the walk ends here.
            val next = shadowOf(screen).nextStartedActivity ?: break
            val type = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            screen = Robolectric.buildActivity(type, next).setup().get()
        }
    }

    private fun show(step: Int, screen: Activity) {
        val root = screen.window.decorView
        println("== screen $step: ${screen.javaClass.simpleName}${if (screen.isFinishing) " (finished)" else ""}")
        shownTexts(root).forEach { println("   $it") }
        try {
            // A view that was never laid out has width or height 0, and createBitmap rejects 0,
            // hence the minimum of 1.
            val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // mkdirs creates target/start for the first screenshot, and the step number keeps the
            // files in start order.
            val file = File("target/start/$step-${screen.javaClass.simpleName}.png").apply { parentFile.mkdirs() }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   screenshot: $file")
        } catch (e: Throwable) {
            println("   no screenshot: $e")
        }
    }
}
