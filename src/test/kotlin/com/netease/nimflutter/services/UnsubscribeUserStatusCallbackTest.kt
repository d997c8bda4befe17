/*
 * Checks that UnsubscribeUserStatusCallback resumes the suspended coroutine with a NimResult of
 * code 0 and the account ids under accountIds. A null list becomes an empty one. onSuccess resumes
 * the coroutine before suspendCancellableCoroutine returns, so runBlocking never actually waits.
 */
package com.netease.nimflutter.services

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.junit.Assert.assertEquals
import org.junit.Test

class UnsubscribeUserStatusCallbackTest {
    private fun unsubscribe(accountIds: MutableList<String>?) = runBlocking {
        suspendCancellableCoroutine { cont -> UnsubscribeUserStatusCallback(cont).onSuccess(accountIds) }
    }

    @Test
    fun resumesWithCodeZeroAndTheAccountIds() {
        val result = unsubscribe(mutableListOf("a1", "a2"))
        assertEquals(0, result.code)
        assertEquals(mapOf("accountIds" to listOf("a1", "a2")), result.data)
        assertEquals(mapOf("accountIds" to emptyList<String>()), unsubscribe(null).data)
    }
}
