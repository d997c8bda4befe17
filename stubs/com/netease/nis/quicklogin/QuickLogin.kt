// Stand-in for the one-click (carrier) login SDK (a sign-in service that can't be had here):
// onePass answers a new random token once init was given a business id, else an error.
package com.netease.nis.quicklogin

import android.content.Context
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener
import java.util.UUID

object QuickLogin {
    @JvmStatic
    fun getInstance() = this

    private var businessId = ""

    fun init(context: Context, businessId: String) {
        this.businessId = businessId
    }

    fun onePass(listener: QuickLoginTokenListener) {
        if (businessId.isEmpty()) {
            listener.onGetTokenError(-1, "business id is not set")
        } else {
            listener.onGetTokenSuccess(UUID.randomUUID().toString())
        }
    }
}
