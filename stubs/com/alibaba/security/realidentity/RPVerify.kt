// Stand-in for the real-person (face) verification SDK (a verification service with the camera
// that can't be had here): start finishes at once, with PASS for a non-empty token and
// NOT_VERIFIED for an empty one.
package com.alibaba.security.realidentity

import android.content.Context

enum class RPResult(val code: Int) { PASS(1), FAIL(2), NOT_VERIFIED(-1) }

interface RPEventListener {
    fun onFinish(result: RPResult, code: String, msg: String)
}

object RPVerify {
    @JvmStatic
    fun start(context: Context, token: String, listener: RPEventListener) {
        if (token.isEmpty()) {
            listener.onFinish(RPResult.NOT_VERIFIED, "-1", "token is empty")
        } else {
            listener.onFinish(RPResult.PASS, "0", "verified")
        }
    }
}
