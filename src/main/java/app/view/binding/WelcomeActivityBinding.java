/*
 * Binds activity_welcome, a layout rooted at a ConstraintLayout, to one ImageView and two
 * FrameLayouts. inflate builds the tree detached, adds it to the parent only on request, and
 * passes the root to bind. bind checks the three child ids in order and throws naming the first
 * one missing.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import com.renvoro.baiying.R;

public final class WelcomeActivityBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout frameLayout;

  /**
   * The view found under ll_splash is assigned to an ImageView, so that element in the layout must
   * be an ImageView or a subclass. Otherwise the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ImageView llSplash;

  @NonNull
  public final FrameLayout webContainer;

  public WelcomeActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout frameLayout, @NonNull ImageView llSplash,
      @NonNull FrameLayout webContainer) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
    this.llSplash = llSplash;
    this.webContainer = webContainer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelcomeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelcomeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.activity_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelcomeActivityBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception below.
    int id;
    // A null lookup breaks out of this block with id set to that lookup. For example, if
    // web_container alone is missing, the first two lookups pass and the exception names
    // web_container.
    missingId: {
      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.ll_splash;
      ImageView llSplash = ViewBindings.findChildViewById(rootView, id);
      if (llSplash == null) {
        break missingId;
      }

      id = R.id.web_container;
      FrameLayout webContainer = ViewBindings.findChildViewById(rootView, id);
      if (webContainer == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; any other type fails here instead of
      // producing the missing-view message.
      return new WelcomeActivityBinding((ConstraintLayout) rootView, frameLayout, llSplash,
          webContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
