/*
 * Forwards text shared to the app through ACTION_SEND to Dart, as shareAction with a text map on
 * shareChannel. The channel only sends and sets no handler for calls from Dart.
 * createMethodChannel must run before onNewIntent, since methodChannel is lateinit.
 */
package com.elvalio.manhua

import android.app.Activity
import android.content.Intent
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class ShareObserver : DefaultLifecycleObserver {
    companion object {
        private const val TAG = "ShareObserver"
        private const val CHANNEL_NAME = "shareChannel"
        private const val SHARE_ACTION = "shareAction"
    }

    private lateinit var methodChannel: MethodChannel

    fun createMethodChannel(flutterEngine: FlutterEngine) {
        methodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL_NAME)
    }

    fun onNewIntent(activity: Activity, intent: Intent) {
        // Only shared text is handed to Dart here; every other intent is left to the push observer.
        val text = intent.getStringExtra(Intent.EXTRA_TEXT)
        // The extra is read before the action is checked, so an ACTION_SEND with no EXTRA_TEXT
        // returns here, just as any other action does.
        if (intent.action != Intent.ACTION_SEND || text == null) return
        Log.d(TAG, "shared text: $text")
        methodChannel.invokeMethod(SHARE_ACTION, mapOf("text" to text))
    }
}
