/*
 * Hosts one fragment, chosen by class through the launching intent, inside a shared layout with a
 * toolbar. checkIntent must run before setupContent, because it stores the fragment class and the
 * login flag that setupContent and requiresLogin read. setupContent creates the fragment, hands it
 * the intent extras and swaps it into the container. If no fragment can be made, it finishes the
 * activity instead. After that, finish and back presses defer to the hosted fragment.
 */
package com.weltatix.jike.ui.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.ui.fragment.BaseFragment
import io.belvinor.jellow.R

open class RgFragHubActivity : ViewCacheActivity() {

    @BindView(R.id.lay_container)
    lateinit var layContainer: ViewGroup

    @BindView(R.id.tvToolbarAction)
    lateinit var tvToolbarAction: TextView

    fun applyNightMode(): ViewGroup = layContainer
    fun getToolbar(): Toolbar = mToolbar!!

    private var fragmentClass: Class<out BaseFragment>? = null
    private var backPressHandler: (() -> Boolean?)? = null

    private var needInitAccount = true

    override fun checkIntent(intent: Intent): Boolean {
        // A missing extra, or one that is not a Class, leaves fragmentClass null, and setupContent
        // then finishes the activity.
        fragmentClass = intent.getSerializableExtra("fragment_hub") as? Class<out BaseFragment>
        // Defaults to true, so login is required unless the intent sets this extra to false.
        needInitAccount = intent.getBooleanExtra("need_init_account", true)
        return super.checkIntent(intent)
    }

    override fun requiresLogin(): Boolean {
        return needInitAccount
    }

    override fun setupContent() {
        super.setupContent()
        tvToolbarAction.visibility = View.GONE
        /*get fragment*/
        fragment = fragmentClass?.newInstance()
        // Logs the class and origin URL, then finishes and returns so that no transaction runs
        // without a fragment.
        if (fragment == null) {
            Logger.get().e("RgFragHubActivity cant find fragment !! \n" +
                    "Class: [$fragmentClass] Uri: [${intent.getParcelableExtra<Uri>("originUrl")}]")
            finish()
            return
        }
        // Every intent extra, including the fragment_hub entry, becomes the fragment's arguments.
        fragment?.arguments = intent.extras
        /*show fragment*/
        supportFragmentManager.beginTransaction()
                .replace(R.id.lay_container, fragment!!)
                .runOnCommit(Runnable { getToolbar().title = fragment.secondaryPageName })
                .commit()
    }

    override fun onSupportNavigateUp(): Boolean {
        // A non-null handler result is returned as is, while null falls through to the default
        // navigation.
        backPressHandler?.invoke()?.let {
            return it
        }
        return super.onSupportNavigateUp()
    }

    override fun finish() {
        // When the fragment reports true, it has been handed the real finish as a callback, and
        // the activity does not finish here.
        if (fragment?.interceptFinish { super.finish() } == true) {
            return
        }
        super.finish()
    }

    override fun onBackPressed() {
        // A keep-alive fragment swallows the back press entirely.
        if (fragment?.isKeepAlive == true) {
            return
        }
        super.onBackPressed()
    }


    override fun getLayoutResId() = R.layout.activity_fragment_hub

    companion object {
        fun fromFragment(fragment: BaseFragment): RgFragHubActivity? {
            return fragment.activity as? RgFragHubActivity
        }
    }
}
