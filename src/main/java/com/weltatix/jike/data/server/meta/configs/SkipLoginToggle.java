/*
 * Single remote flag controlling whether login can be skipped.
 */
package com.weltatix.jike.data.server.meta.configs;

import androidx.annotation.Keep;

@Keep
public final class SkipLoginToggle {
    public boolean enabled;
}
