/*
 * Bridges startVerify on realPersonChannel to the real-person verification SDK, and answers Dart
 * once from the SDK's onFinish on the UI thread. The activity stored in onCreate serves as both
 * the SDK's Context and the way back to the UI thread, so the observer must be on the activity's
 * lifecycle before a call arrives. Every outcome, passed or not, goes back through success as a
 * map holding the RPResult code plus the SDK's own code and message. Dart must therefore read
 * result rather than wait for a channel error.
 */
package com.elvalio.manhua

import android.app.Activity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.alibaba.security.realidentity.RPEventListener
import com.alibaba.security.realidentity.RPResult
import com.alibaba.security.realidentity.RPVerify
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class RealPersonObserver : DefaultLifecycleObserver {
    companion object {
        private const val CHANNEL_NAME = "realPersonChannel"
        private const val METHOD_START_VERIFY = "startVerify"
    }

    private lateinit var activity: Activity
    private lateinit var methodChannel: MethodChannel

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        activity = owner as Activity
    }

    fun createMethodChannel(flutterEngine: FlutterEngine) {
        methodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL_NAME)
        methodChannel.setMethodCallHandler { call, result ->
            when (call.method) {
                METHOD_START_VERIFY -> startVerify(call, result)
                else -> result.notImplemented()
            }
        }
    }

    private fun startVerify(call: MethodCall, result: MethodChannel.Result) {
        // The verify token is issued by the app's server and passed on by Dart.
        val token = (call.arguments as? Map<*, *>)?.get("token") as? String ?: ""
        RPVerify.start(activity, token, object : RPEventListener {
            override fun onFinish(rpResult: RPResult, code: String, msg: String) {
                activity.runOnUiThread {
                    // In the tests an empty token arrives here as result -1, from NOT_VERIFIED,
                    // and it is still delivered through success.
                    result.success(mapOf("result" to rpResult.code, "code" to code, "msg" to msg))
                }
            }
        })
    }
}
