/*
 * Implements the context, height and attach/detach parts of ScrollTarget from the wrapped view.
 * Offset, top detection and listeners are left to subclasses.
 */
package com.weltatix.jike.business.scroll.target

import android.content.Context
import android.view.View
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Observable

abstract class BaseScrollTarget(private val view: View) : ScrollTarget {

    override fun getContext(): Context {
        return view.context
    }

    override fun getHeight(): Int {
        return view.height
    }

    override fun attachEvents(): Observable<Unit> {
        // Each attach is mapped to Unit, so subscribers learn only that the event happened.
        return RxView.attaches(view).map(AnyToUnit)
    }

    override fun detachEvents(): Observable<Unit> {
        return RxView.detaches(view).map(AnyToUnit)
    }
}
