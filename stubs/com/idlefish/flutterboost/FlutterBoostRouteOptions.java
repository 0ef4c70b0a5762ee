// Stand-in for FlutterBoost's route options: one route request from Dart, read from its argument map
// (pageName, arguments, requestCode, uniqueId, opaque; opaque unless false).
package com.idlefish.flutterboost;

import java.util.HashMap;
import java.util.Map;

public class FlutterBoostRouteOptions {
  private final String pageName;
  private final Map<String, Object> arguments;
  private final int requestCode;
  private final String uniqueId;
  private final boolean opaque;

  @SuppressWarnings("unchecked")
  public FlutterBoostRouteOptions(Map<String, Object> route) {
    pageName = (String) route.get("pageName");
    Map<String, Object> args = (Map<String, Object>) route.get("arguments");
    arguments = args != null ? args : new HashMap<>();
    requestCode = route.get("requestCode") instanceof Integer ? (Integer) route.get("requestCode") : 0;
    uniqueId = (String) route.get("uniqueId");
    opaque = !Boolean.FALSE.equals(route.get("opaque"));
  }

  public String pageName() { return pageName; }

  public Map<String, Object> arguments() { return arguments; }

  public int requestCode() { return requestCode; }

  public String uniqueId() { return uniqueId; }

  public boolean opaque() { return opaque; }
}
