/*
 * Robolectric tests of how MainActivity wires itself at start: it adds five lifecycle observers,
 * opens their five channels and initialises two push SDKs. The tests read these effects through
 * the test messenger's channel set, its ordered list of calls toward Dart, and Robolectric's log.
 * Further tests check three things. A launch intent's extras reach Dart only after 500 ms. New
 * intents reach the notify and share channels in order. Quick login and real-person verification
 * each answer through their own channel.
 */
package com.elvalio.manhua

import android.content.Intent
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import com.alibaba.security.realidentity.RPResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun launch(intent: Intent = Intent(Intent.ACTION_MAIN)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    @Test
    fun appStartJoinsFiveObserversAndTheirChannels() {
        val activity = launch().get()
        // The state is CREATED rather than RESUMED, even though setup resumed the activity,
        // because only create and destroy events reach its lifecycle.
        assertEquals(Lifecycle.State.CREATED, activity.lifecycle.currentState)
        assertEquals(5, (activity.lifecycle as LifecycleRegistry).observerCount)
        assertEquals(
            setOf("quickLoginChannel", "realPersonChannel", "amapLocationChannel", "yunxinImNotifyChannel", "shareChannel"),
            activity.dart.channels
        )
        // The two push SDK inits are detected only through the tags they log.
        assertTrue(ShadowLog.getLogs().map { it.tag }.containsAll(listOf("HonorPushClient", "HeytapPushManager")))
    }

    @Test
    fun launchNotificationReachesDartAfter500ms() {
        val intent = Intent().putExtra("flag", true).putExtra("count", 7).putExtra("id", "s1").putExtra("ratio", 1.5)
        val activity = launch(intent).get()
        // Nothing is sent toward Dart at creation, because the launch notification is delayed.
        assertTrue(activity.dart.toDart.isEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val (channel, call) = activity.dart.toDart.single()
        assertEquals("yunxinImNotifyChannel" to "notifyAction", channel to call.method)
        // Each extra becomes a string: true gives "true" and 7 gives "7". The Double 1.5 is not
        // one of the handled types, so it shows the fixed fallback text instead.
        assertEquals(mapOf("flag" to "true", "count" to "7", "id" to "s1", "ratio" to "未知类型"), call.arguments)
    }

    @Test
    fun newIntentIsAnOnlineNotificationAndSharedTextGoesToShareChannel() {
        val controller = launch()
        controller.newIntent(Intent().putExtra("id", 5L))
        controller.newIntent(Intent(Intent.ACTION_SEND))
        controller.newIntent(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "a chapter"))
        // Three intents give four calls. Every new intent is sent as onlineNotifyAction with its
        // extras as strings, even when it has none, so 5L becomes "5". The intent carrying
        // EXTRA_TEXT reaches shareAction before it reaches onlineNotifyAction.
        assertEquals(
            listOf(
                "onlineNotifyAction" to mapOf("id" to "5"),
                "onlineNotifyAction" to emptyMap<String, String>(),
                "shareAction" to mapOf("text" to "a chapter"),
                "onlineNotifyAction" to mapOf(Intent.EXTRA_TEXT to "a chapter")
            ),
            controller.get().dart.toDart.map { it.second.method to it.second.arguments }
        )
    }

    @Test
    fun quickLoginAnswersTokenOrError() {
        val activity = launch().get()
        val token = activity.call("quickLoginChannel", "quickLogin", mapOf("businessId" to "bid")).answers.single()
        // The token is random, so only its presence is checked.
        assertTrue(((token as Map<*, *>)["token"] as String).isNotEmpty())
        // An empty business id makes onePass fail, and the failure comes back as a channel error.
        val failed = activity.call("quickLoginChannel", "quickLogin", mapOf("businessId" to "")).answers.single()
        assertEquals("QUICK_LOGIN_FAILED", (failed as List<*>)[0])
    }

    @Test
    fun realPersonVerifyAnswersTheResultCode() {
        val activity = launch().get()
        val passed = activity.call("realPersonChannel", "startVerify", mapOf("token" to "t1")).answers.single()
        assertEquals(RPResult.PASS.code, (passed as Map<*, *>)["result"])
        val notVerified = activity.call("realPersonChannel", "startVerify", mapOf("token" to "")).answers.single()
        assertEquals(RPResult.NOT_VERIFIED.code, (notVerified as Map<*, *>)["result"])
    }
}
