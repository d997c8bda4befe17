/*
 * Answers a Flutter method channel with one-shot location fixes and a location-permission check,
 * tied to the hosting Activity's lifecycle. onCreate captures the Activity and builds the AMap
 * client, and createMethodChannel routes Dart calls. A getLocation call stores its Result in
 * pendingResult and starts the client, and the client's listener later completes that Result
 * through handleLocation. Only one request can wait at a time, so a second call made meanwhile
 * gets an error at once. onDestroy drops any waiting Result and releases the client.
 */
package com.elvalio.manhua

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class AmapLocationObserver : DefaultLifecycleObserver {
    companion object {
        private const val TAG = "AmapLocationObserver"
        private const val CHANNEL_NAME = "amapLocationChannel"
        private const val METHOD_GET_LOCATION = "getLocation"
        private const val METHOD_HAS_PERMISSION = "hasLocationPermission"
    }

    /**
     * Set only in onCreate; every method that reads it assumes onCreate has already run.
     */
    private lateinit var context: Activity
    private lateinit var methodChannel: MethodChannel

    private var locationClient: AMapLocationClient? = null
    /**
     * Non-null exactly while a getLocation call waits for the listener, so it doubles as the busy
     * flag.
     */
    private var pendingResult: MethodChannel.Result? = null

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        context = owner as Activity
        initLocationClient()
    }

    fun createMethodChannel(flutterEngine: FlutterEngine) {
        methodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL_NAME)
        methodChannel.setMethodCallHandler { call, result ->
            when (call.method) {
                METHOD_GET_LOCATION -> handleGetLocation(call, result)
                METHOD_HAS_PERMISSION -> result.success(isLocationPermissionGranted())
                else -> result.notImplemented()
            }
        }
    }

    private fun handleGetLocation(call: MethodCall, result: MethodChannel.Result) {
        // Any numeric timeout under "timeout" is accepted, e.g. an Int 5000 becomes 5000L; a
        // missing key, a non-map argument or a non-number value gives null, which later means the
        // 15000 default.
        val timeout = (call.arguments as? Map<*, *>)?.get("timeout") as? Number
        requestSingleLocation(result, timeout?.toLong())
    }

    private fun requestSingleLocation(result: MethodChannel.Result, timeout: Long?) {
        if (pendingResult != null) {
            result.error("LOCATION_IN_PROGRESS", "已有定位请求正在执行", null)
            return
        }
        // initLocationClient swallows its exceptions and may have left the client null in
        // onCreate, so creation is retried here.
        if (locationClient == null) {
            initLocationClient()
        }
        val client = locationClient
        if (client == null) {
            result.error("LOCATION_CLIENT_NULL", "定位初始化失败", null)
            return
        }
        // Stored before startLocation so the listener finds the Result to answer whenever it
        // fires.
        pendingResult = result
        // Options are rebuilt for each request so this call's timeout replaces any earlier one.
        client.setLocationOption(buildLocationOption(timeout))
        client.startLocation()
    }

    private fun isLocationPermissionGranted(): Boolean {
        val coarse = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        val fine = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        return coarse || fine
    }

    private fun handleLocation(location: AMapLocation?) {
        // A callback with no waiting request, e.g. after onDestroy or after the reply was already
        // sent, is ignored.
        val result = pendingResult ?: return
        // Cleared before replying so a later callback cannot answer the same Result twice and new
        // requests are accepted again.
        pendingResult = null
        locationClient?.stopLocation()

        // Only errorCode 0 counts as success; a null location also takes the error branch.
        if (location != null && location.errorCode == 0) {
            // Null address fields become empty strings so Dart always receives all seven keys.
            val data = mapOf(
                "latitude" to location.latitude,
                "longitude" to location.longitude,
                "province" to (location.province ?: ""),
                "city" to (location.city ?: ""),
                "district" to (location.district ?: ""),
                "address" to (location.address ?: ""),
                "poiName" to (location.poiName ?: "")
            )
            context.runOnUiThread { result.success(data) }
        } else {
            val message = location?.errorInfo ?: "定位失败"
            Log.e(TAG, "location error: $message code: ${location?.errorCode}")
            context.runOnUiThread {
                // The error details carry the errorCode, or null when no location was delivered.
                result.error("LOCATION_FAILED", message, location?.errorCode)
            }
        }
    }

    private fun initLocationClient() {
        try {
            // The privacy calls and the constructor share one try, so any failure leaves
            // locationClient null.
            AMapLocationClient.updatePrivacyShow(context.applicationContext, true, true)
            AMapLocationClient.updatePrivacyAgree(context.applicationContext, true)
            val client = AMapLocationClient(context.applicationContext)
            client.setLocationOption(buildLocationOption(null))
            client.setLocationListener { location -> handleLocation(location) }
            locationClient = client
        } catch (e: Exception) {
            Log.e(TAG, "initLocationClient error", e)
        }
    }

    private fun buildLocationOption(timeout: Long?): AMapLocationClientOption {
        return AMapLocationClientOption().apply {
            setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
            setGpsFirst(false)
            setSensorEnable(false)
            setWifiScan(true)
            setOnceLocation(true)
            setOnceLocationLatest(true)
            setNeedAddress(true)
            setLocationCacheEnable(true)
            // A null timeout falls back to 15000, so getLocation without arguments uses that
            // value.
            setHttpTimeOut(timeout ?: 15_000L)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // The waiting Result is dropped without a reply, so a Dart caller waiting at destroy time
        // gets no answer from here.
        pendingResult = null
        locationClient?.stopLocation()
        locationClient?.onDestroy()
        locationClient = null
        super.onDestroy(owner)
    }
}
