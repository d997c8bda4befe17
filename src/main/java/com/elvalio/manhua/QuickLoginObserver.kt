/*
 * Bridges the Dart method quickLogin on quickLoginChannel to the one-click login SDK, and answers
 * Dart with a token map or an error. onCreate must have stored the owning activity before
 * createMethodChannel's handler receives a call, because the SDK callbacks use that activity. Any
 * other method name is answered with notImplemented. Each call initialises the SDK again with the
 * business id it carries, and the SDK listener answers the pending result once, on the UI thread.
 */
package com.elvalio.manhua

import android.app.Activity
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.netease.nis.quicklogin.QuickLogin
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class QuickLoginObserver : DefaultLifecycleObserver {
    companion object {
        private const val TAG = "QuickLoginObserver"
        private const val CHANNEL_NAME = "quickLoginChannel"
        private const val METHOD_QUICK_LOGIN = "quickLogin"
    }

    private lateinit var activity: Activity
    private lateinit var methodChannel: MethodChannel

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Adding this observer to the lifecycle of something that is not an Activity throws
        // ClassCastException here.
        activity = owner as Activity
    }

    fun createMethodChannel(flutterEngine: FlutterEngine) {
        methodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL_NAME)
        methodChannel.setMethodCallHandler { call, result ->
            when (call.method) {
                METHOD_QUICK_LOGIN -> quickLogin(call, result)
                else -> result.notImplemented()
            }
        }
    }

    private fun quickLogin(call: MethodCall, result: MethodChannel.Result) {
        // The business id comes from Dart; an empty one lets the SDK report its own error.
        val businessId = (call.arguments as? Map<*, *>)?.get("businessId") as? String ?: ""
        val quickLogin = QuickLogin.getInstance()
        quickLogin.init(activity.applicationContext, businessId)
        quickLogin.onePass(object : QuickLoginTokenListener {
            override fun onGetTokenSuccess(token: String) {
                // The answer is posted to the UI thread because a MethodChannel.Result must be
                // answered on the platform thread, whatever thread the SDK calls back on.
                activity.runOnUiThread { result.success(mapOf("token" to token)) }
            }

            override fun onGetTokenError(code: Int, msg: String) {
                Log.e(TAG, "quick login error: $msg code: $code")
                activity.runOnUiThread { result.error("QUICK_LOGIN_FAILED", msg, code) }
            }
        })
    }
}
