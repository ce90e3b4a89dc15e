/*
 * Helpers shared by the chat tests, built on AppTest's server, waitFor, touch and screens. launch
 * and started follow activity starts through the intents Robolectric records. send, shows, row and
 * views drive or inspect the live view tree. settle and pickInDialog advance the main looper.
 * Activities built by started join screens, so they are closed at the test's end. Every lookup
 * searches the views anew, so callers wrap them in waitFor to wait for asynchronous loads.
 */
package com.weltatix.jike.business.chat

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AlertDialog
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.weltatix.jike.business.chat.ui.ChatConversationFragment
import com.weltatix.jike.apiserver.ServerState
import com.weltatix.jike.business.chat.ui.messagelist.MessageListAdapter
import com.weltatix.jike.data.server.meta.chat.message.ChatMessage
import com.weltatix.jike.testing.AppTest
import io.belvinor.jellow.R
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Tests of the chat part's screens: the app (RgApp) against the API server replacement, a user logged in. */
abstract class ChatPartTest : AppTest() {

    /**
     * Read through each time, so it always names the state of the current test's server.
     */
    val state: ServerState get() = server.state

    /** Starts the activity that [open] starts from a plain activity, as the app's screens do. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> launch(open: (Activity) -> Unit): T {
        // A plain activity, set up fully, serves as the host that open starts the real screen
        // from.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        open(host)
        return host.started()
    }

    /** The activity that this one started last, created and shown. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> Activity.started(): T {
        // Waits because the start may come later; peek leaves the intent in place, and the next
        // line takes it, so each call uses up one recorded start.
        waitFor { shadowOf(this).peekNextStartedActivity() != null }
        val intent = shadowOf(this).nextStartedActivity
        // a link's intent names no class: the activity that the manifest lets take it
        val target = intent.component ?: intent.resolveActivity(packageManager)
        // closed at the test's end (AppTest.screens), so its subscriptions don't outlive the test
        return Robolectric.buildActivity(Class.forName(target.className) as Class<T>, intent).setup().also { screens += it }.get()
    }

    /** Types [text] into the chat's input and sends it. */
    fun Activity.send(text: String) {
        // the input comes once the chat's status has loaded; a user sees the first page before typing
        val fragments = (this as FragmentActivity).supportFragmentManager
        // Waits for both the input and the fragment tagged Chat, since the input appears only once
        // the chat's status has loaded.
        waitFor { findViewById<EditText>(R.id.etInput) != null && fragments.findFragmentByTag("Chat") != null }
        val list = fragments.findFragmentByTag("Chat") as ChatConversationFragment
        var loaded = false
        // The callback sets the flag once the fragment reports it is ready, and waitFor spins the
        // looper until it does.
        list.runWhenReady { loaded = true }
        waitFor { loaded }
        findViewById<EditText>(R.id.etInput).setText(text)
        // Sends through the button, the way a user does, so the button's enabled state and checks
        // apply.
        touch(findViewById<TextView>(R.id.tvSend))
    }

    /** The messages of the open chat as its list holds them, newest first. */
    fun Activity.chatMessages(): List<ChatMessage> = (findViewById<RecyclerView?>(R.id.rvMessages)?.adapter as MessageListAdapter?)?.messages.orEmpty()

    /**
     * Exact whole-text match; an EditText is skipped, so text typed but not sent does not count as
     * shown.
     */
    fun Activity.shows(text: String) = views<TextView>().any { it !is EditText && it.text.toString() == text }

    /** The row of the activity's lists that shows [text]. */
    fun Activity.row(text: String): View {
        // Only the children each RecyclerView has laid out are searched, not items scrolled out of
        // view; the first match across lists in layout order wins.
        return views<RecyclerView>().flatMap { list -> (0 until list.childCount).map { list.getChildAt(it) } }
                .firstOrNull { row -> row.tree().any { it is TextView && it.text.toString() == text } }
                ?: throw AssertionError("no row with $text")
    }

    /** The views of type [T] on the activity's screen, in layout order. */
    inline fun <reified T : View> Activity.views(): List<T> = window.decorView.tree().filterIsInstance<T>()

    /** The text of the app's last toast (Toaster shows its own view). */
    fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast)?.text?.toString()

    /** Runs the main looper for [millis], e.g. to see that nothing happens. */
    fun settle(millis: Long = 300) {
        // Wall-clock time: each round idles the main looper for 10 ms and sleeps 10 ms so other
        // threads move on; the default 300 makes about 30 rounds.
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /** The shown dialog: picks the item [text] of a list dialog, or presses the positive button. */
    fun pickInDialog(text: String? = null) {
        // Throws ClassCastException when the latest dialog is not an AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        if (text == null) {
            touch(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
        } else {
            val list = dialog.listView
            val items = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
            // A missing item fails with the list of items the dialog had.
            val index = items.indexOf(text).takeIf { it >= 0 } ?: throw AssertionError("no $text in $items")
            // Clicks by position with no item view; the id passed is the index.
            list.performItemClick(null, index, index.toLong())
        }
        // Runs what the click posted, so the dialog's handlers have acted before the caller goes
        // on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }
}
