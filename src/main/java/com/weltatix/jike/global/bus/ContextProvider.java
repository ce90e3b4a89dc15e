/*
 * Single-method contract for handing an Android Context to code that needs one.
 */
package com.weltatix.jike.global.bus;

import android.content.Context;

public interface ContextProvider {
    Context getHostContext();
}
