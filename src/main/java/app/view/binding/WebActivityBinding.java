/*
 * Binds the activity_web layout, rooted at a LinearLayout, exposing the loading container and its
 * Lottie animation, two further FrameLayout containers, and a nested binding for the included
 * networkError view. inflate works detached, attaches only on request, and calls bind. bind
 * resolves the ids in a fixed order, wraps the networkError subtree in its own binding, and throws
 * naming the first missing id.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import androidx.viewbinding.ViewBindings;
import com.renvoro.baiying.R;

public final class WebActivityBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final FrameLayout flLoadingContainer;

  @NonNull
  public final LottieAnimationView lottieLoading;

  /**
   * A nested binding built from the networkError subtree; its fields reach the views inside that
   * include.
   */
  @NonNull
  public final NetworkErrorBinding networkError;

  @NonNull
  public final FrameLayout toolBarContainer;

  /**
   * Only this container is bound; the binding exposes none of its children.
   */
  @NonNull
  public final FrameLayout webContainer;

  public WebActivityBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout flLoadingContainer, @NonNull LottieAnimationView lottieLoading,
      @NonNull NetworkErrorBinding networkError, @NonNull FrameLayout toolBarContainer,
      @NonNull FrameLayout webContainer) {
    this.rootView = rootView;
    this.flLoadingContainer = flLoadingContainer;
    this.lottieLoading = lottieLoading;
    this.networkError = networkError;
    this.toolBarContainer = toolBarContainer;
    this.webContainer = webContainer;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached returns the LinearLayout root itself for bind. When attachToParent is
    // true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.activity_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebActivityBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception below.
    int id;
    // Leaving this block by break means a lookup failed, and id still holds the id of that lookup
    // for the message below.
    missingId: {
      id = R.id.fl_loading_container;
      FrameLayout flLoadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (flLoadingContainer == null) {
        break missingId;
      }

      id = R.id.lottie_loading;
      LottieAnimationView lottieLoading = ViewBindings.findChildViewById(rootView, id);
      if (lottieLoading == null) {
        break missingId;
      }

      id = R.id.networkError;
      View networkError = ViewBindings.findChildViewById(rootView, id);
      if (networkError == null) {
        break missingId;
      }
      // The nested bind runs between the lookups. An exception it throws leaves this method
      // directly, so tool_bar_container and web_container are then not checked.
      NetworkErrorBinding binding_networkError = NetworkErrorBinding.bind(networkError);

      id = R.id.tool_bar_container;
      FrameLayout toolBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolBarContainer == null) {
        break missingId;
      }

      id = R.id.web_container;
      FrameLayout webContainer = ViewBindings.findChildViewById(rootView, id);
      if (webContainer == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other root type fails with ClassCastException.
      return new WebActivityBinding((LinearLayout) rootView, flLoadingContainer, lottieLoading,
          binding_networkError, toolBarContainer, webContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
