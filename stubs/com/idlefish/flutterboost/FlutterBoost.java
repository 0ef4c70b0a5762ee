// Stand-in for FlutterBoost: setup makes the one FlutterEngine (no Dart runs) and hands it to the callback; it keeps
// the open activities (currentActivity = the top one) and routes Dart's page requests, which arrive on the
// MethodChannel "flutter_boost/native_router" (pushNativeRoute / pushFlutterRoute / popRoute with a route map, see
// FlutterBoostRouteOptions), to the app's delegate. A pop the delegate leaves unhandled finishes the activity
// whose "unique_id" extra is the route's uniqueId.
package com.idlefish.flutterboost;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.List;

public class FlutterBoost {
  public static final String ROUTER_CHANNEL = "flutter_boost/native_router";
  private static final FlutterBoost INSTANCE = new FlutterBoost();
  private final List<Activity> activities = new ArrayList<>();
  private FlutterEngine engine;

  public interface Callback {
    void onStart(FlutterEngine engine);
  }

  public static FlutterBoost instance() {
    return INSTANCE;
  }

  public void setup(Application application, FlutterBoostDelegate delegate, Callback callback) {
    engine = new FlutterEngine();
    activities.clear();
    application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
      @Override public void onActivityCreated(Activity activity, Bundle state) { activities.add(activity); }
      @Override public void onActivityResumed(Activity activity) { activities.remove(activity); activities.add(activity); }
      @Override public void onActivityDestroyed(Activity activity) { activities.remove(activity); }
      @Override public void onActivityStarted(Activity activity) { }
      @Override public void onActivityPaused(Activity activity) { }
      @Override public void onActivityStopped(Activity activity) { }
      @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    });
    new MethodChannel(engine.getDartExecutor(), ROUTER_CHANNEL).setMethodCallHandler((call, result) -> {
      FlutterBoostRouteOptions options = new FlutterBoostRouteOptions(call.arguments());
      switch (call.method) {
        case "pushNativeRoute": delegate.pushNativeRoute(options); result.success(null); break;
        case "pushFlutterRoute": delegate.pushFlutterRoute(options); result.success(null); break;
        case "popRoute":
          boolean handled = delegate.popRoute(options);
          for (Activity activity : new ArrayList<>(activities)) {
            if (!handled && options.uniqueId() != null && options.uniqueId().equals(activity.getIntent().getStringExtra("unique_id"))) activity.finish();
          }
          result.success(handled);
          break;
        default: result.notImplemented();
      }
    });
    callback.onStart(engine);
  }

  public FlutterEngine getEngine() {
    return engine;
  }

  public Activity currentActivity() {
    return activities.isEmpty() ? null : activities.get(activities.size() - 1);
  }
}
