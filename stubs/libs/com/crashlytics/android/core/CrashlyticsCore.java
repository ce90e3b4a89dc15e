// Stand-in for com.crashlytics.android.core.CrashlyticsCore (com.crashlytics.sdk.android:
// crashlytics-core, not served by any registry): the crash-report kit. It keeps the custom keys,
// the user id and the logged exceptions in memory (nothing leaves the device); a disabled core
// keeps nothing.
package com.crashlytics.android.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {
    private final boolean disabled;
    private final Map<String, String> keys = new LinkedHashMap<>();
    private final List<Throwable> loggedExceptions = new ArrayList<>();
    private String userIdentifier;

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public synchronized void setString(String key, String value) {
        if (!disabled && key != null) {
            // Keeps any number of keys at any length, while the library keeps at most 64 pairs of
            // up to 1 KB each.
            keys.put(key, value);
        }
    }

    public synchronized void setUserIdentifier(String identifier) {
        if (!disabled) {
            userIdentifier = identifier;
        }
    }

    public synchronized void logException(Throwable throwable) {
        if (!disabled && throwable != null) {
            loggedExceptions.add(throwable);
        }
    }

    public synchronized Map<String, String> getKeys() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(keys));
    }

    public synchronized List<Throwable> getLoggedExceptions() {
        return Collections.unmodifiableList(new ArrayList<>(loggedExceptions));
    }

    public synchronized String getUserIdentifier() {
        return userIdentifier;
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean isDisabled) {
            this.disabled = isDisabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
