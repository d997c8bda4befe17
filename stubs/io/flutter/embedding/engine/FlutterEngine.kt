// Stand-in for the Flutter engine (a host that can't be had here): it only holds the executor
// whose messenger joins the channels to the Dart side.
package io.flutter.embedding.engine

import io.flutter.embedding.engine.dart.DartExecutor

/**
 * This stub needs no Context, unlike Flutter's FlutterEngine.
 */
class FlutterEngine {
    val dartExecutor = DartExecutor()
}
