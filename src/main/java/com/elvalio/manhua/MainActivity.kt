/*
 * Hosts the Flutter UI and hands native features to five lifecycle observers, each owning its own
 * method channel. Each observer is registered in onCreate, given the engine in
 * configureFlutterEngine and removed in onDestroy, while new intents go to the share and push
 * observers so they can pass incoming data on to Dart.
 */
package com.elvalio.manhua

import android.content.Intent
import android.os.Bundle
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : FlutterActivity() {
    /**
     * The same instances are registered, given the engine, sent intents and removed below, so each
     * one lives exactly as long as this Activity.
     */
    private val quickLoginObserver = QuickLoginObserver()
    private val realPersonObserver = RealPersonObserver()
    private val amapLocationObserver = AmapLocationObserver()
    private val pushObserver = PushObserver()
    private val shareObserver = ShareObserver()

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Share is told first, then push; both receive the same new Intent.
        shareObserver.onNewIntent(this, intent)
        pushObserver.onNewIntent(this, intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Observers are added after super.onCreate; each then gets its own onCreate from the
        // lifecycle, which is where they capture this Activity.
        super.onCreate(savedInstanceState)
        this.lifecycle.addObserver(quickLoginObserver)
        this.lifecycle.addObserver(realPersonObserver)
        this.lifecycle.addObserver(amapLocationObserver)
        this.lifecycle.addObserver(pushObserver)
        this.lifecycle.addObserver(shareObserver)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        quickLoginObserver.createMethodChannel(flutterEngine)
        realPersonObserver.createMethodChannel(flutterEngine)
        amapLocationObserver.createMethodChannel(flutterEngine)
        pushObserver.createMethodChannel(flutterEngine)
        shareObserver.createMethodChannel(flutterEngine)
    }

    override fun onDestroy() {
        super.onDestroy()
        this.lifecycle.removeObserver(quickLoginObserver)
        this.lifecycle.removeObserver(realPersonObserver)
        this.lifecycle.removeObserver(amapLocationObserver)
        this.lifecycle.removeObserver(pushObserver)
        this.lifecycle.removeObserver(shareObserver)
    }
}
