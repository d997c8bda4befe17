// Stand-in for the IM SDK's success callback (the IM SDK can't be had here).
package com.netease.nimlib.sdk.v2

fun interface V2NIMSuccessCallback<T> {
    fun onSuccess(t: T)
}
