// Stand-in for FlutterBoost's FlutterBoostActivity: the activity that hosts one Flutter page on the shared engine.
// No Dart UI is drawn: it shows an empty plain view, with a transparent window in the transparent background mode.
// CachedEngineIntentBuilder puts the page in the intent: "url", "url_param" (HashMap), "unique_id",
// "background_mode" (BackgroundMode name), "destroy_engine_with_activity".
package com.idlefish.flutterboost.containers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.FrameLayout;
import io.flutter.embedding.android.FlutterActivityLaunchConfigs.BackgroundMode;
import java.util.HashMap;
import java.util.Map;

public class FlutterBoostActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getBackgroundMode() == BackgroundMode.transparent) getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    setContentView(new FrameLayout(this));
  }

  protected BackgroundMode getBackgroundMode() {
    String mode = getIntent().getStringExtra("background_mode");
    return mode == null ? BackgroundMode.opaque : BackgroundMode.valueOf(mode);
  }

  public static class CachedEngineIntentBuilder {
    private final Class<? extends FlutterBoostActivity> activityClass;
    private final Intent extras = new Intent();

    public CachedEngineIntentBuilder(Class<? extends FlutterBoostActivity> activityClass) {
      this.activityClass = activityClass;
    }

    public CachedEngineIntentBuilder destroyEngineWithActivity(boolean destroy) {
      extras.putExtra("destroy_engine_with_activity", destroy);
      return this;
    }

    public CachedEngineIntentBuilder uniqueId(String uniqueId) {
      extras.putExtra("unique_id", uniqueId);
      return this;
    }

    public CachedEngineIntentBuilder backgroundMode(BackgroundMode mode) {
      extras.putExtra("background_mode", mode.name());
      return this;
    }

    public CachedEngineIntentBuilder url(String url) {
      extras.putExtra("url", url);
      return this;
    }

    public CachedEngineIntentBuilder urlParams(Map<String, Object> params) {
      extras.putExtra("url_param", params == null ? null : new HashMap<>(params));
      return this;
    }

    public Intent build(Context context) {
      return new Intent(context, activityClass).putExtras(extras);
    }
  }
}
