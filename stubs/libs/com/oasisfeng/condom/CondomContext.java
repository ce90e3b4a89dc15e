// Stand-in for com.oasisfeng.condom.CondomContext (com.oasisfeng.condom:library, not served by any
// registry). The real library wraps a Context handed to third-party SDKs and keeps them from
// waking up other apps in the background. This stand-in wraps the context with the tag, and keeps
// broadcasts the wrapped code sends inside this package (Intent.setPackage), which is the part of
// that protection the app can rely on here.
package com.oasisfeng.condom;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

public class CondomContext extends ContextWrapper {
    private final String tag;

    private CondomContext(Context base, String tag) {
        super(base);
        this.tag = tag;
    }

    public static CondomContext wrap(Context base, String tag) {
        if (base instanceof CondomContext) {
            return (CondomContext) base;
        }
        return new CondomContext(base, tag);
    }

    public String getTag() {
        return tag;
    }

    /**
     * Only broadcasts are changed: startService and bindService go straight to the base context in
     * this stub, while the library's CondomContext checks them before another app's service is
     * woken.
     */
    @Override
    public void sendBroadcast(Intent intent) {
        super.sendBroadcast(confine(intent));
    }

    @Override
    public void sendBroadcast(Intent intent, String receiverPermission) {
        super.sendBroadcast(confine(intent), receiverPermission);
    }

    private Intent confine(Intent intent) {
        if (intent.getComponent() == null && intent.getPackage() == null) {
            intent = new Intent(intent).setPackage(getPackageName());
        }
        return intent;
    }
}
