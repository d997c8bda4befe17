/*
 * Starts two push SDKs when the Activity is created and forwards push extras to Dart over a method
 * channel. Once the channel exists, a delayed task reads the launching Intent and sends its extras
 * under notifyAction. Intents arriving later through onNewIntent are sent under
 * onlineNotifyAction. Both paths flatten the Intent extras into a string map in showPushParams,
 * log it and return it. createMethodChannel must run before any onNewIntent, since both send
 * through methodChannel.
 */
package com.elvalio.manhua

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.heytap.msp.push.HeytapPushManager
import com.hihonor.push.sdk.HonorPushClient
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class PushObserver : DefaultLifecycleObserver {
    companion object {
        private const val TAG = "PushObserver"
        private const val CHANNEL_NAME = "yunxinImNotifyChannel"
        private const val NOTIFY_ACTION = "notifyAction"
        private const val ONLINE_NOTIFY_ACTION = "onlineNotifyAction"

    }

    private lateinit var activity: Activity
    private lateinit var methodChannel: MethodChannel

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        activity = owner as Activity
        // Both push SDKs are started on every onCreate, before any channel traffic.
        HonorPushClient.getInstance().init(activity.applicationContext, true)
        HeytapPushManager.init(activity, true)
    }

    fun createMethodChannel(flutterEngine: FlutterEngine) {
        methodChannel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            CHANNEL_NAME
        )
        // Posting with a 500 delay on the main looper defers reading activity and calling Dart
        // until after this method returns; onCreate must have set activity before the task fires.
        Handler(Looper.getMainLooper()).postDelayed({
            parseOfflinePushIntent(
                activity.intent,
                activity.applicationContext,
                !activity.isFinishing && !activity.isDestroyed
            )
        }, 500)

    }

    fun miPush() {}

    // 仅显示推送过来的参数
    fun showPushParams(intent: Intent, context: Context, showToast: Boolean): Map<String, String> {
        val params = mutableMapOf<String, String>()
        val sb = StringBuilder()
        val bundle: Bundle? = intent.extras
        if (bundle != null) {
            for (key in bundle.keySet()) {
                val value = bundle.get(key)
                // Booleans and numbers are turned into strings; any other value is read with
                // getString, so a String keeps its text while a null, a Double or a nested Bundle
                // gets the fallback text.
                val strValue = when (value) {
                    is Boolean -> value.toString()
                    is Int, is Long, is Float -> value.toString()
                    else -> bundle.getString(key, "未知类型")
                }
                // Bundle keys are unique, so no entry is overwritten; an Intent with no extras
                // yields an empty map.
                params[key] = strValue
                sb.append("$key: $strValue\n")
            }
        } else {
            sb.append("无任何参数")
        }

        Log.d(TAG, "收到的推送参数：\n$sb")
        return params
    }

    fun parseOfflinePushIntent(oldIntent: Intent, context: Context, showToast: Boolean): Map<String, String> {
        val params = showPushParams(oldIntent, context, showToast)
        // Returns the same map it sent, so native callers can use the extras as well.
        methodChannel.invokeMethod(NOTIFY_ACTION, params)
        return params
    }

    fun parseOnlinePushIntent(oldIntent: Intent, context: Context, showToast: Boolean): Map<String, String> {
        val params = showPushParams(oldIntent, context, showToast)
        methodChannel.invokeMethod(ONLINE_NOTIFY_ACTION, params)
        return params
    }

    fun onNewIntent(activity: Activity, intent: Intent) {
        parseOnlineIntent(activity, intent, false)
    }

    private fun parseOnlineIntent(context: Context, oldIntent: Intent, fromCreate: Boolean): Boolean {
        // Every new Intent is forwarded, even one without extras, in which case Dart receives an
        // empty map.
        parseOnlinePushIntent(oldIntent, context, true)
        return false
    }
}
