/*
 * Test helpers that play the Dart side. call hands a method to a channel's handler through the
 * test messenger and returns a Reply that collects whatever the handler answers.
 */
package com.elvalio.manhua

import io.flutter.plugin.common.MethodChannel

/** What the Dart side gets back for one call: success data, [code, message, details], or notImplemented. */
class Reply : MethodChannel.Result {
    /**
     * Every answer is kept, so a handler that answers twice makes a test's single() fail.
     */
    val answers = mutableListOf<Any?>()

    override fun success(result: Any?) {
        answers += result
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        answers.add(listOf(errorCode, errorMessage, errorDetails))
    }

    override fun notImplemented() {
        answers += "notImplemented"
    }
}

val MainActivity.dart get() = flutterEngine!!.dartExecutor.binaryMessenger

fun MainActivity.call(channel: String, method: String, arguments: Any? = null) =
    Reply().also { dart.callFromDart(channel, method, arguments, it) }
