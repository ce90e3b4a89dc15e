// Stand-in for com.crashlytics.android.Crashlytics (com.crashlytics.sdk.android:crashlytics, not
// served by any registry): the kit the app starts through Fabric.with. Its static calls go to the
// CrashlyticsCore it was built with, once Fabric has started it; before that they do nothing, as
// in the real library.
package com.crashlytics.android;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

/**
 * Holds only Answers and the core, while the library's kit also carries Beta and a kits
 * collection.
 */
public class Crashlytics extends Kit {
    public final Answers answers;
    public final CrashlyticsCore core;

    Crashlytics(Answers answers, CrashlyticsCore core) {
        this.answers = answers;
        this.core = core;
    }

    private static CrashlyticsCore startedCore() {
        Crashlytics kit = Fabric.getKit(Crashlytics.class);
        return kit == null ? null : kit.core;
    }

    public static void setString(String key, String value) {
        CrashlyticsCore core = startedCore();
        if (core != null) {
            core.setString(key, value);
        }
    }

    public static void setInt(String key, int value) {
        setString(key, Integer.toString(value));
    }

    public static void setLong(String key, long value) {
        setString(key, Long.toString(value));
    }

    public static void setFloat(String key, float value) {
        setString(key, Float.toString(value));
    }

    public static void setDouble(String key, double value) {
        setString(key, Double.toString(value));
    }

    public static void setBool(String key, boolean value) {
        setString(key, Boolean.toString(value));
    }

    public static void setUserIdentifier(String identifier) {
        CrashlyticsCore core = startedCore();
        if (core != null) {
            core.setUserIdentifier(identifier);
        }
    }

    public static void logException(Throwable throwable) {
        CrashlyticsCore core = startedCore();
        if (core != null) {
            core.logException(throwable);
        }
    }

    public static class Builder {
        private Answers answers;
        private CrashlyticsCore core;

        public Builder answers(Answers answers) {
            this.answers = answers;
            return this;
        }

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(answers != null ? answers : new Answers(),
                    core != null ? core : new CrashlyticsCore.Builder().build());
        }
    }
}
