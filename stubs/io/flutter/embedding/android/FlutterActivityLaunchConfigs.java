// Stand-in for the Flutter embedding's FlutterActivityLaunchConfigs: the background mode of a Flutter page.
package io.flutter.embedding.android;

public class FlutterActivityLaunchConfigs {
  public enum BackgroundMode { opaque, transparent }
}
