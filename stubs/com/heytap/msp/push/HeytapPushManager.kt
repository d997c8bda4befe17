// Stand-in for the Heytap push SDK (a push service that can't be had here): init only logs.
package com.heytap.msp.push

import android.content.Context
import android.util.Log

object HeytapPushManager {
    @JvmStatic
    fun init(context: Context, debug: Boolean) {
        Log.i("HeytapPushManager", "init ${context.packageName} debug=$debug")
    }
}
