// Stand-in for FlutterBoost's delegate: the app's router for pages Dart asks to open or close.
package com.idlefish.flutterboost;

public interface FlutterBoostDelegate {
  void pushNativeRoute(FlutterBoostRouteOptions options);

  void pushFlutterRoute(FlutterBoostRouteOptions options);

  boolean popRoute(FlutterBoostRouteOptions options);
}
