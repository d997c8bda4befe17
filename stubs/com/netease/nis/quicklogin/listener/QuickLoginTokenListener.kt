// Stand-in for the one-click login SDK's token listener (a sign-in service that can't be had here).
package com.netease.nis.quicklogin.listener

interface QuickLoginTokenListener {
    fun onGetTokenSuccess(token: String)
    fun onGetTokenError(code: Int, msg: String)
}
