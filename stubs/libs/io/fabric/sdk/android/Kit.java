// Stand-in for Fabric's io.fabric.sdk.android.Kit (io.fabric.sdk.android:fabric, not served by any
// registry): the base of the kits handed to Fabric.with.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    private Context context;

    /** Called once by Fabric.with with the application context. */
    protected void onInit(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
