/*
 * Robolectric tests that drive amapLocationChannel from the Dart side of the test messenger.
 * launch starts MainActivity and waits on the main looper, and grant adds the coarse location
 * permission. runSdk feeds a GPS fix to the shadow LocationManager and advances the looper until
 * the awaited Reply holds an answer. The tests cover the permission query, a getLocation answered
 * once with either an error or a map of coordinates and address fields, a second request refused
 * while one is pending, and a pending request left unanswered after the activity is destroyed.
 */
package com.elvalio.manhua

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Every test that starts an AMap request stays in this class: the SDK keeps static state. */
@RunWith(RobolectricTestRunner::class)
class AmapLocationTest {
    private val channel = "amapLocationChannel"
    private val app get() = RuntimeEnvironment.getApplication()

    /** Launches the app and lets it run three seconds: the SDK ignores requests sooner than that. */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().also {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    }

    /**
     * Only the coarse permission is granted, and that alone is enough for hasLocationPermission to
     * answer true.
     */
    private fun grant() = shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)

    /** Advances the main looper in one-second steps, feeding [fix] to GPS, until [done] or [steps] s. */
    private fun runSdk(fix: Location?, steps: Int = 30, done: () -> Boolean) {
        val gps = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        repeat(steps) {
            if (fix != null) {
                // The fix is restamped on each step so it reads as current, not as one taken when
                // gpsFix built it.
                fix.time = System.currentTimeMillis()
                gps.setLocationEnabled(true)
                gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
                gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
                gps.simulateLocation(fix)
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            if (done()) return
            // This gives threads off the main looper time to run between steps. With the default
            // 30 steps, the wait is at most 30 looper seconds plus about 6 real ones.
            Thread.sleep(200)
        }
    }

    private fun gpsFix() = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = 31.23
        longitude = 121.47
        accuracy = 5f
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }

    @Test
    fun hasLocationPermissionIsCoarseOrFine() {
        val activity = launch().get()
        assertEquals(listOf(false), activity.call(channel, "hasLocationPermission").answers)
        grant()
        assertEquals(listOf(true), activity.call(channel, "hasLocationPermission").answers)
    }

    @Test
    fun oneLocationAnswersOnceWithTheFixOrTheSdkError() {
        val activity = launch().get()
        assertEquals(listOf("notImplemented"), activity.call(channel, "other").answers)

        val denied = activity.call(channel, "getLocation", mapOf("timeout" to 5000))
        runSdk(null) { denied.answers.isNotEmpty() }
        val error = denied.answers.single() as List<*>
        // Reply keeps an error as [code, message, details], so indexes 0 and 2 pick out the code
        // and the details.
        assertEquals("LOCATION_FAILED" to 12, error[0] to error[2])

        grant()
        val located = activity.call(channel, "getLocation", mapOf("timeout" to 5000))
        // A second call made while the first is pending is refused at once, before any fix
        // arrives.
        assertEquals("LOCATION_IN_PROGRESS", (activity.call(channel, "getLocation").answers.single() as List<*>)[0])
        runSdk(gpsFix()) { located.answers.isNotEmpty() }
        val data = located.answers.single() as Map<*, *>
        assertEquals(setOf("latitude", "longitude", "province", "city", "district", "address", "poiName"), data.keys)
        assertEquals(31.23, data["latitude"] as Double, 0.01)
        assertEquals(121.47, data["longitude"] as Double, 0.01)
    }

    @Test
    fun releaseOnDestroyLeavesAPendingRequestUnanswered() {
        val controller = launch()
        grant()
        val pending = controller.get().call(channel, "getLocation", mapOf("timeout" to 5000))
        controller.pause().stop().destroy()
        // Ten steps give the released SDK time to answer late, and no answer may arrive.
        runSdk(gpsFix(), steps = 10) { pending.answers.isNotEmpty() }
        assertTrue(pending.answers.isEmpty())
    }
}
