// Stand-in for io.fabric.sdk.android.Fabric (io.fabric.sdk.android:fabric, not served by any
// registry): keeps the kits it was started with and initializes each one; sends nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Fabric {
    private static Fabric singleton;

    private final Context context;
    private final List<Kit> kits = new ArrayList<>();

    private Fabric(Context context, Kit[] kits) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Collections.addAll(this.kits, kits);
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(context, kits);
            for (Kit kit : singleton.kits) {
                kit.onInit(singleton.context);
            }
        }
        return singleton;
    }

    public static synchronized boolean isInitialized() {
        return singleton != null;
    }

    /** The started kit of the given class, or null. */
    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        // Gives null before Fabric.with, where Fabric throws IllegalStateException; a kit whose
        // class is a subclass of type also matches here, unlike Fabric's lookup by exact class.
        if (singleton == null) {
            return null;
        }
        for (Kit kit : singleton.kits) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }
}
