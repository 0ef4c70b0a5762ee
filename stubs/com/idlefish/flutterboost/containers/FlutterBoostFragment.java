// Stand-in for FlutterBoost's FlutterBoostFragment: a Flutter page container in a fragment (an empty plain view; no
// Dart UI). When shown (resumed and not hidden) it takes the shared engine for its activity if
// attachToEngineAutomatically(); the container that held it before is told to detachFromFlutterEngine().
// CachedEngineFragmentBuilder puts "url", "url_param" (HashMap), "render_mode" and "transparency_mode" in the
// arguments.
package com.idlefish.flutterboost.containers;

import android.os.Bundle;
import com.idlefish.flutterboost.FlutterBoost;
import io.flutter.embedding.android.ExclusiveAppComponent;
import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.android.RenderMode;
import io.flutter.embedding.android.TransparencyMode;
import java.util.HashMap;
import java.util.Map;

public class FlutterBoostFragment extends FlutterFragment implements ExclusiveAppComponent {
  public boolean attachToEngineAutomatically() {
    return true;
  }

  public ExclusiveAppComponent getExclusiveAppComponent() {
    return this;
  }

  @Override
  public void detachFromFlutterEngine() {
    // Nothing is drawn from the engine here, so there is no surface to release.
  }

  @Override
  public void onResume() {
    super.onResume();
    if (!isHidden()) didFragmentShow(null);
  }

  @Override
  public void onPause() {
    super.onPause();
    didFragmentHide();
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (hidden) didFragmentHide(); else didFragmentShow(null);
  }

  protected void didFragmentShow(Runnable onComplete) {
    if (attachToEngineAutomatically()) {
      FlutterBoost.instance().getEngine().getActivityControlSurface().attachToActivity(this, getLifecycle());
    }
    if (onComplete != null) onComplete.run();
  }

  protected void didFragmentHide() {
    // The engine stays with this container until another one is shown and takes it over.
  }

  public static class CachedEngineFragmentBuilder {
    private final Class<? extends FlutterBoostFragment> fragmentClass;
    private final Bundle args = new Bundle();

    public CachedEngineFragmentBuilder(Class<? extends FlutterBoostFragment> fragmentClass) {
      this.fragmentClass = fragmentClass;
    }

    public CachedEngineFragmentBuilder url(String url) {
      args.putString("url", url);
      return this;
    }

    public CachedEngineFragmentBuilder urlParams(Map<String, Object> params) {
      args.putSerializable("url_param", params == null ? null : new HashMap<>(params));
      return this;
    }

    public CachedEngineFragmentBuilder renderMode(RenderMode mode) {
      args.putString("render_mode", mode.name());
      return this;
    }

    public CachedEngineFragmentBuilder transparencyMode(TransparencyMode mode) {
      args.putString("transparency_mode", mode.name());
      return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends FlutterBoostFragment> T build() {
      try {
        T fragment = (T) fragmentClass.getDeclaredConstructor().newInstance();
        fragment.setArguments(args);
        return fragment;
      } catch (ReflectiveOperationException e) {
        throw new RuntimeException("Could not instantiate " + fragmentClass.getName(), e);
      }
    }
  }
}
