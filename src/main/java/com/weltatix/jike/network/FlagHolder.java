/*
 * Mutable boolean box that lets several holders share one switch by reference and flip it after
 * creation.
 */
package com.weltatix.jike.network;

public class FlagHolder {
    public boolean enabled;

    public FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
