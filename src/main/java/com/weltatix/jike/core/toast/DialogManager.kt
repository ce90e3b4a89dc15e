/*
 * Tracks shown dialogs per context in a weak map of tag to dialog, so a new dialog replaces an
 * older one with the same tag and a screen's dialogs can be dismissed together. show records the
 * dialog, hides the keyboard and then shows it. dismiss, dismissTagged and dismissAll remove
 * entries and dismiss their dialogs, swallowing any exception from dismiss. Builders are wrapped
 * in the JikeDialog_Window theme before use.
 */
package com.weltatix.jike.core.toast

import android.app.Dialog
import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import androidx.appcompat.app.AlertDialog
import io.belvinor.jellow.R
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.KeyboardUtil
import java.util.HashMap
import java.util.WeakHashMap

object DialogManager {

    /**
     * Keys are contexts after ContextUtils.unwrapContext, so every method must unwrap the same way
     * for lookups to match.
     */
    private val dialogsByContext = WeakHashMap<Context, MutableMap<String, Dialog>>()

    fun createBuilder(v: View): AlertDialog.Builder {
        val context = v.context
        return createBuilderForContext(context)
    }

    @JvmStatic
    fun createBuilderForContext(context: Context): AlertDialog.Builder {
        return AlertDialog.Builder(ContextThemeWrapper(context, R.style.JikeDialog_Window))
    }

    // clear all dialogs relate to current context
    @JvmStatic
    fun dismissAll(context: Context) {
        val c = ContextUtils.unwrapContext(context)
        dialogsByContext[c]?.values?.forEach {
            try {
                it.dismiss()
            } catch (e: Exception) {
            }
        }

        // Drops the whole entry, so the next show for this context starts with a fresh map.
        dialogsByContext.remove(c)
    }

    @JvmStatic
    fun dismiss(dialog: Dialog): Dialog {
        val c = ContextUtils.unwrapContext(dialog.context)
        // Removes by the hash-code tag that show uses by default; a dialog shown under a custom
        // tag is not removed from the map by this call.
        dialogsByContext[c]?.remove(dialog.hashCode().toString())
        try {
            dialog.dismiss()
        } catch (e: Exception) {
        }
        return dialog
    }

    @JvmStatic
    fun dismissTagged(context: Context, tag: String) {
        val c = ContextUtils.unwrapContext(context)
        // find the dialog
        val dialog = dialogsByContext[c]?.remove(tag)

        // dismiss any matched dialog
        dialog?.let {
            try {
                it.dismiss()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * The default tag is the dialog's hash code, so untagged dialogs do not replace each other
     * unless the same instance is shown again.
     */
    @JvmStatic
    fun show(dialog: Dialog, tag: String = dialog.hashCode().toString()): Dialog? {
        val context = dialog.context
        val c = ContextUtils.unwrapContext(context)
        // dismiss any exists dialog with the same tag
        dialogsByContext[c]
                ?.get(tag)
                ?.let { it.dismiss() }

        // store the new dialog
        var contextDialogs = dialogsByContext[c]
        if (contextDialogs == null) {
            contextDialogs = HashMap()
        }
        contextDialogs[tag] = dialog
        // Needed when the map was just created; for an existing map it stores the same reference
        // again.
        dialogsByContext[c] = contextDialogs

        // show the new dialog
        KeyboardUtil.hideKeyboardInContext(context)
        try {
            dialog.show()
        } catch (e: Exception) {
            // On failure the dialog remains recorded under its tag and the caller gets null.
            Logger.error(e)
            return null
        }
        return dialog
    }

    @JvmStatic
    fun showBuilder(builder: AlertDialog.Builder): Dialog? {
        // Shown under its hash-code tag, so a builder dialog never replaces a tagged one.
        val dialog = builder.create()
        return show(dialog)
    }
}
