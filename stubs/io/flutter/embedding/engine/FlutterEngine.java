// Stand-in for the Flutter embedding's FlutterEngine: no Dart runs (Flutter pages show no Dart UI); it holds the
// messenger (DartExecutor, whose DartEnd plays Dart) and the activity control surface.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.activity.ActivityControlSurface;

public class FlutterEngine {
  private final DartExecutor dartExecutor = new DartExecutor();
  private final ActivityControlSurface activityControlSurface = new ActivityControlSurface();

  public DartExecutor getDartExecutor() {
    return dartExecutor;
  }

  public ActivityControlSurface getActivityControlSurface() {
    return activityControlSurface;
  }
}
