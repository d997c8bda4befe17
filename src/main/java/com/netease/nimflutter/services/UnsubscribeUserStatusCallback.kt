/*
 * Resumes a suspended coroutine with the result of an unsubscribe call, always with code 0 and the
 * account IDs under accountIds.
 */
package com.netease.nimflutter.services

import com.netease.nimflutter.NimResult
import com.netease.nimlib.sdk.v2.V2NIMSuccessCallback
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class UnsubscribeUserStatusCallback(
    private val cont: CancellableContinuation<NimResult<Map<String, Any?>>>
) : V2NIMSuccessCallback<MutableList<String>?> {
    override fun onSuccess(t: MutableList<String>?) {
        // A null list is sent as an empty list, so the caller receives a list either way.
        if (t == null) {
            cont.resume(
                NimResult(
                    0, mutableMapOf(
                        "accountIds" to emptyList<String>()
                    )
                )
            )
        } else {
            cont.resume(
                NimResult(
                    0, mutableMapOf(
                        "accountIds" to t
                    )
                )
            )
        }
    }
}
