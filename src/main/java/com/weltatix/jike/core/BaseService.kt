/*
 * Base for started services: onBind returns null, so clients cannot bind.
 */
package com.weltatix.jike.core

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class BaseService : Service() {

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
