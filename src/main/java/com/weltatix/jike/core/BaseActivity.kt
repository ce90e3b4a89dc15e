/*
 * Base activity that tracks its own lifecycle flags, swaps inflated widgets for its own
 * subclasses, rewrites incoming intents, and runs delayed work on a handler tied to its lifetime.
 * onCreate must run first. It installs the inflater factory before super.onCreate, so later
 * layouts go through it. It also creates the handler that postDelayed and removeRunnable use.
 * Posted runnables are recorded in pendingRunnables, and onDestroy clears the handler's queue. The
 * stateSaved flag is set on stop or save and cleared on start or pause, and it decides whether
 * back simply finishes.
 */
package com.weltatix.jike.core

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.LayoutInflaterCompat
import com.weltatix.jike.core.click.view.DaImageView
import com.weltatix.jike.core.click.view.DaTextView
import com.weltatix.jike.core.click.view.NightAppBarLayout
import com.weltatix.jike.core.click.view.NightButton
import com.weltatix.jike.core.click.view.NightCardView
import com.weltatix.jike.core.click.view.NightConstraintLayout
import com.weltatix.jike.core.click.view.NightFrameLayout
import com.weltatix.jike.core.click.view.NightImageButton
import com.weltatix.jike.core.click.view.NightLinearLayout
import com.weltatix.jike.core.click.view.NightNestedScrollView
import com.weltatix.jike.core.click.view.NightRecyclerView
import com.weltatix.jike.core.click.view.NightRelativeLayout
import com.weltatix.jike.core.click.view.NightTabLayout
import com.weltatix.jike.core.click.view.NightToolbar
import com.weltatix.jike.core.click.view.NightView
import com.weltatix.jike.core.click.view.PasteSafeEditText
import com.weltatix.jike.core.click.view.ShadowLottieView
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.permission.PermissionRequester
import com.weltatix.jike.core.toast.DialogManager
import com.weltatix.jike.core.util.IntentUtil
import com.weltatix.jike.core.util.RxUtil
import io.belvinor.android.sdk.attr.disableTouch
import java.util.HashSet

abstract class BaseActivity : AppCompatActivity() {
    private var created = false
    private var resumed = false
    private var stopped = false
    private var stateSaved = false
    private var finished = false
    private lateinit var handler: Handler
    private val pendingRunnables = HashSet<Runnable>()

    @SuppressLint("HandlerLeak")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Reassigning sends the launching intent through the overridden setIntent, so its query
        // parameters become extras before handleIntent reads it.
        intent = intent
        disableTouch()
        handleIntent(intent)
        // 先设置 layout inflater
        LayoutInflaterCompat.setFactory2(LayoutInflater.from(this), object : LayoutInflater.Factory2 {
            // The parentless variant defers to the four-argument one with a null parent.
            override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
                return onCreateView(null, name, context, attrs)
            }

            override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? {
                // Matches the tag exactly as written in the XML, either a framework short name or
                // a fully qualified library class; "TextView" becomes DaTextView, and any other
                // spelling falls through to null.
                val view = when (name) {
                    "TextView" -> DaTextView(context, attrs)
                    "ImageView" -> DaImageView(context, attrs)

                    "Button" -> NightButton(context, attrs)
                    "View" -> NightView(context, attrs)
                    "com.google.android.material.tabs.TabLayout" -> NightTabLayout(context, attrs)
                    "LinearLayout" -> NightLinearLayout(context, attrs)
                    "RelativeLayout" -> NightRelativeLayout(context, attrs)
                    "androidx.constraintlayout.widget.ConstraintLayout" -> NightConstraintLayout(context, attrs)
                    "FrameLayout" -> NightFrameLayout(context, attrs)
                    "androidx.recyclerview.widget.RecyclerView" -> NightRecyclerView(context, attrs)
                    "com.airbnb.lottie.LottieAnimationView" -> ShadowLottieView(context, attrs)
                    "EditText" -> PasteSafeEditText(context, attrs)
                    "ImageButton" -> NightImageButton(context, attrs)
                    "com.google.android.material.appbar.AppBarLayout" -> NightAppBarLayout(context, attrs)
                    "androidx.core.widget.NestedScrollView" -> NightNestedScrollView(context, attrs)
                    "androidx.appcompat.widget.Toolbar" -> NightToolbar(context, attrs)
                    "androidx.cardview.widget.CardView" -> NightCardView(context, attrs)

                    else -> null
                }
                // Unmatched names go to the AppCompat delegate, so AppCompat's own widget
                // substitution still applies to them.
                return view ?: delegate.createView(parent, name, context, attrs)
            }
        })
        handler = @SuppressLint("HandlerLeak")
        object : Handler() {
            override fun handleMessage(msg: Message) {
                pendingRunnables
                        .filter {
                            it == msg.callback
                        }
                        .toSet()
                        .let {
                            pendingRunnables.removeAll(it)
                        }
            }
        }
        // Passes null rather than savedInstanceState, so the base class restores no saved fragment
        // or view state.
        super.onCreate(null)
        created = true
        logLifecycle("onCreate")

        PermissionRequester.ensureFragment(this)
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        logLifecycle("onResume")
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        stateSaved = false
        logLifecycle("onPause")
    }

    override fun onRestart() {
        super.onRestart()
        logLifecycle("onRestart")
    }

    override fun onStart() {
        super.onStart()
        stopped = false
        stateSaved = false
        logLifecycle("onStart")
    }

    override fun onStop() {
        super.onStop()
        stopped = true
        // Stopping counts as saved state even if onSaveInstanceState has not run, so isStateSaved
        // turns true from here on.
        stateSaved = true
        logLifecycle("onStop")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops every callback and message still queued so none runs after destruction; the
        // pendingRunnables set itself is left as is.
        handler.removeCallbacksAndMessages(null)
        logLifecycle("onDestroy")
        DialogManager.dismissAll(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        stateSaved = true
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Goes through setIntent, so a new intent also gets its query parameters copied into
        // extras.
        this.intent = intent
        logLifecycle("onNewIntent")
    }

    /**
     * Final so subclasses cannot skip the query-parameter conversion.
     */
    final override fun setIntent(newIntent: Intent) {
        super.setIntent(IntentUtil.putQueryParamsAsExtras(newIntent))
        logLifecycle("setIntent")
    }

    protected open fun handleIntent(intent: Intent) {}

    protected fun isLaunchedFromHistory(): Boolean = (intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0

    override fun onBackPressed() {
        // Once state is saved, it finishes directly instead of taking the default back path, which
        // may run fragment transactions that are not allowed after state is saved.
        if (isStateSaved()) {
            this.finish()
        } else {
            super.onBackPressed()
        }
    }

    fun isCreated() = created

    fun isActivityResumed() = resumed

    fun isFinished() = finished

    /**
     * Also true once the activity is finishing or destroyed, whatever the flag says.
     */
    fun isStateSaved() = stateSaved || isGone()

    fun isGone() = isFinishing() || isDestroyed

    fun isAlive() = !isGone() && isCreated()

    fun postRunnable(r: Runnable) {
        // A zero delay still queues the runnable, so it runs on a later pass of the handler's
        // looper, not inline.
        postDelayed(r, 0)
    }

    fun runWhenReady(block: () -> Unit) {
        postRunnable(Runnable(block))
    }

    fun postDelayed(r: Runnable, delayMillis: Long) {
        // Posts made after finishing or destruction are silently dropped.
        if (isGone()) return

        pendingRunnables.add(r)
        // The handler only exists after onCreate, so posting earlier throws
        // UninitializedPropertyAccessException.
        handler.postDelayed(r, delayMillis)
    }

    fun postDelayed(block: () -> Unit, delayMillis: Long) {
        // Each call wraps the lambda in a new Runnable, so callers hold no instance to pass to
        // removeRunnable later.
        postDelayed(Runnable(block), delayMillis)
    }

    fun removeRunnable(r: Runnable) {
        pendingRunnables.remove(r)
        // Removal matches the exact Runnable instance that was posted.
        handler.removeCallbacks(r)
    }

    override fun finish() {
        super.finish()
        // Set after super.finish, so isFinished reports explicit finish calls, while isGone uses
        // the framework's isFinishing.
        this.finished = true
    }

    protected fun <T> bindLifecycle(): com.uber.autodispose.AutoDisposeConverter<T> {
        return RxUtil.bindLifecycle(this)
    }

    private fun logLifecycle(methodName: String) {
        Logger.tag("ActLifeCycle")
                .info("${javaClass.simpleName} lifecycle $methodName taskId ${taskId} hashcode ${hashCode()}")
    }

    fun getActivity(): BaseActivity = this

    /**
     * The activity itself, read as `context` like in fragments and view holders (as a Context, or
     * as the LifecycleOwner that bindLifecycle(context) takes).
     */
    open val context: BaseActivity
        get() = this

    companion object
}
