// Stand-in for the Flutter embedding's ActivityControlSurface: which component (container) holds the engine. A new
// one takes it over from the previous one, which is told to detach; a destroyed one lets it go.
package io.flutter.embedding.engine.plugins.activity;

import android.content.Intent;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import io.flutter.embedding.android.ExclusiveAppComponent;

public class ActivityControlSurface {
  private ExclusiveAppComponent exclusive;

  public void attachToActivity(ExclusiveAppComponent component, Lifecycle lifecycle) {
    if (component == exclusive) return;
    if (exclusive != null) exclusive.detachFromFlutterEngine();
    exclusive = component;
    lifecycle.addObserver((LifecycleEventObserver) (owner, event) -> {
      if (event == Lifecycle.Event.ON_DESTROY && exclusive == component) exclusive = null;
    });
  }

  /** True when a plugin consumed the result; this engine has no plugins, so none does. */
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    return false;
  }
}
