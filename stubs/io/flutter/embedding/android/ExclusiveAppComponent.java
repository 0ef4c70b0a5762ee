// Stand-in for the Flutter embedding's ExclusiveAppComponent: a container that holds the engine alone and is told
// when another one takes it over.
package io.flutter.embedding.android;

public interface ExclusiveAppComponent {
  void detachFromFlutterEngine();
}
