// Stand-in for the Honor push SDK (a push service that can't be had here): init only logs.
package com.hihonor.push.sdk

import android.content.Context
import android.util.Log

object HonorPushClient {
    @JvmStatic
    fun getInstance() = this

    fun init(context: Context, autoInitToken: Boolean) {
        Log.i("HonorPushClient", "init ${context.packageName} autoInitToken=$autoInitToken")
    }
}
