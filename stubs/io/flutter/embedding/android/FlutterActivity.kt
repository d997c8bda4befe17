// Stand-in for the Flutter engine's FlutterActivity (the Flutter host can't be had here): a
// LifecycleOwner activity whose onCreate creates a FlutterEngine and calls configureFlutterEngine
// before the lifecycle reaches CREATED; onDestroy dispatches ON_DESTROY.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity(), LifecycleOwner {
    private val registry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = registry

    var flutterEngine: FlutterEngine? = null
        private set

    /**
     * Only create and destroy events reach the lifecycle here, unlike Flutter's FlutterActivity,
     * which also dispatches start, resume, pause and stop.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = FlutterEngine().also { configureFlutterEngine(it) }
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}

    override fun onDestroy() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        super.onDestroy()
    }
}
