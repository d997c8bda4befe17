// Stand-in for the Flutter engine's DartExecutor (a host that can't be had here): it runs no Dart,
// it only hands out the messenger.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger

class DartExecutor {
    val binaryMessenger = BinaryMessenger()
}
