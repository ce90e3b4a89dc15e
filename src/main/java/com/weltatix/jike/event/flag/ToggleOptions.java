/*
 * Holds one public, mutable boolean, enabled, which the constructor sets.
 */
package com.weltatix.jike.event.flag;

public class ToggleOptions {
    public boolean enabled;

    public ToggleOptions(boolean enabled) {
        this.enabled = enabled;
    }
}
