/*
 * Implementers handle a reset and take a Kotlin no-argument function through setOnStateChange.
 */
package com.weltatix.jike.view.callback;

public interface StateListener {
    void onReset();

    void setOnStateChange(kotlin.jvm.functions.Function0<kotlin.Unit> listener);
}
