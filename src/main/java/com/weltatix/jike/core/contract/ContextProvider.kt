package com.weltatix.jike.core.contract

import android.content.Context

/**
 * By default no context is claimed, and resolveContext hands back the same context it was given.
 */
interface ContextProvider : Component {

    /**
     * check if the provider can handle a context
     * @param context a context in question
     * @return true if has the ability to process the context
     */
    fun canHandle(context: Context): Boolean = false

    /**
     * get the true context used in view's creation
     * @param context the original context from constructor
     * @param name the name of view created
     * @return the true context for render
     */
    fun resolveContext(context: Context, name: String?): Context = context

    /**
     * A pass-through provider whose canHandle is always false.
     */
    class ContextProviderImpl : ContextProvider

    companion object
}
