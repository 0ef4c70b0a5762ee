/*
 * Inflates or binds R.layout.activity_main and keeps typed references to its views. inflate always
 * inflates without attaching, adds the root to the parent only when asked, and hands the root to
 * bind. bind looks up each id below the root and gives up at the first one not found. The root
 * cast to DrawerLayout serves as both rootView and drawerLayout, and the network_error child is
 * wrapped in its own NetworkErrorBinding.
 */
package com.renvoro.baiying.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBindings;

import app.view.binding.NetworkErrorBinding;
import com.airbnb.lottie.LottieAnimationView;
import com.renvoro.baiying.R;
import com.renvoro.baiying.containers.InterceptTouchFrameLayout;
import com.tencent.smtt.sdk.WebView;

/**
 * Views of R.layout.activity_main that MainActivity uses. The root is the DrawerLayout itself.
 */
public final class ActivityMainBinding {
  /**
   * Same object as drawerLayout; getRoot returns it.
   */
  @NonNull
  public final DrawerLayout rootView;

  @NonNull
  public final ImageButton buttonDrawer;

  @NonNull
  public final ImageButton buttonNewSession;

  @NonNull
  public final ImageButton cancelShare;

  @NonNull
  public final ImageView captureImage;

  @NonNull
  public final LottieAnimationView chatLogo;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout flAsrContainer;

  /**
   * Typed as the app's own InterceptTouchFrameLayout, so the layout must declare that class for
   * this id.
   */
  @NonNull
  public final InterceptTouchFrameLayout flBottomContainer;

  @NonNull
  public final FrameLayout flDrawerContainer;

  @NonNull
  public final FrameLayout flLoadingContainer;

  @NonNull
  public final LottieAnimationView lottieLoading;

  /**
   * A nested binding over the network_error view, not the view itself.
   */
  @NonNull
  public final NetworkErrorBinding networkError;

  @NonNull
  public final LinearLayout normTitleBar;

  @NonNull
  public final ImageView sharImage;

  @NonNull
  public final FrameLayout shareImageContainer;

  @NonNull
  public final LinearLayout shareTitleBar;

  @NonNull
  public final FrameLayout webContainer;

  /**
   * The WebView class from com.tencent.smtt.sdk, not android.webkit's, so callers use that SDK's
   * API.
   */
  @NonNull
  public final WebView webView;

  /**
   * Takes views already found and does no lookup of its own, so instances normally come from bind
   * or inflate.
   */
  public ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull ImageButton buttonDrawer,
      @NonNull ImageButton buttonNewSession, @NonNull ImageButton cancelShare,
      @NonNull ImageView captureImage, @NonNull LottieAnimationView chatLogo,
      @NonNull DrawerLayout drawerLayout, @NonNull FrameLayout flAsrContainer,
      @NonNull InterceptTouchFrameLayout flBottomContainer, @NonNull FrameLayout flDrawerContainer,
      @NonNull FrameLayout flLoadingContainer, @NonNull LottieAnimationView lottieLoading,
      @NonNull NetworkErrorBinding networkError, @NonNull LinearLayout normTitleBar,
      @NonNull ImageView sharImage, @NonNull FrameLayout shareImageContainer,
      @NonNull LinearLayout shareTitleBar, @NonNull FrameLayout webContainer,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.buttonDrawer = buttonDrawer;
    this.buttonNewSession = buttonNewSession;
    this.cancelShare = cancelShare;
    this.captureImage = captureImage;
    this.chatLogo = chatLogo;
    this.drawerLayout = drawerLayout;
    this.flAsrContainer = flAsrContainer;
    this.flBottomContainer = flBottomContainer;
    this.flDrawerContainer = flDrawerContainer;
    this.flLoadingContainer = flLoadingContainer;
    this.lottieLoading = lottieLoading;
    this.networkError = networkError;
    this.normTitleBar = normTitleBar;
    this.sharImage = sharImage;
    this.shareImageContainer = shareImageContainer;
    this.shareTitleBar = shareTitleBar;
    this.webContainer = webContainer;
    this.webView = webView;
  }

  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root gets no layout params from one and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so layout params still come from parent; passing true would
    // make inflate return the parent instead of the layout root.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the views in field order; the first missing one is named in the exception.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Holds the last id tried, so after a break it names the view that was missing.
    int id;
    // A labeled block: each break jumps to the throw after it, and only a full set of views
    // reaches the return.
    missingId: {
      id = R.id.button_drawer;
      // Searches below the root and skips the root itself.
      ImageButton buttonDrawer = ViewBindings.findChildViewById(rootView, id);
      if (buttonDrawer == null) {
        break missingId;
      }

      id = R.id.button_new_session;
      ImageButton buttonNewSession = ViewBindings.findChildViewById(rootView, id);
      if (buttonNewSession == null) {
        break missingId;
      }

      id = R.id.cancel_share;
      ImageButton cancelShare = ViewBindings.findChildViewById(rootView, id);
      if (cancelShare == null) {
        break missingId;
      }

      id = R.id.capture_image;
      ImageView captureImage = ViewBindings.findChildViewById(rootView, id);
      if (captureImage == null) {
        break missingId;
      }

      id = R.id.chat_logo;
      LottieAnimationView chatLogo = ViewBindings.findChildViewById(rootView, id);
      if (chatLogo == null) {
        break missingId;
      }

      // No lookup here: the root is cast, so a layout whose root is not a DrawerLayout fails with
      // ClassCastException rather than the missing-view exception.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.fl_asr_container;
      FrameLayout flAsrContainer = ViewBindings.findChildViewById(rootView, id);
      if (flAsrContainer == null) {
        break missingId;
      }

      id = R.id.fl_bottom_container;
      InterceptTouchFrameLayout flBottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (flBottomContainer == null) {
        break missingId;
      }

      id = R.id.fl_drawer_container;
      FrameLayout flDrawerContainer = ViewBindings.findChildViewById(rootView, id);
      if (flDrawerContainer == null) {
        break missingId;
      }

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

      id = R.id.network_error;
      // Found as a plain View so its own children can be looked up by NetworkErrorBinding.bind.
      View networkError = ViewBindings.findChildViewById(rootView, id);
      if (networkError == null) {
        break missingId;
      }
      NetworkErrorBinding binding_networkError = NetworkErrorBinding.bind(networkError);

      id = R.id.norm_title_bar;
      LinearLayout normTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (normTitleBar == null) {
        break missingId;
      }

      id = R.id.shar_image;
      ImageView sharImage = ViewBindings.findChildViewById(rootView, id);
      if (sharImage == null) {
        break missingId;
      }

      id = R.id.share_image_container;
      FrameLayout shareImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (shareImageContainer == null) {
        break missingId;
      }

      id = R.id.share_title_bar;
      LinearLayout shareTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (shareTitleBar == null) {
        break missingId;
      }

      id = R.id.web_container;
      FrameLayout webContainer = ViewBindings.findChildViewById(rootView, id);
      if (webContainer == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root is cast again for rootView, so both DrawerLayout fields hold the same object.
      return new ActivityMainBinding((DrawerLayout) rootView, buttonDrawer, buttonNewSession,
          cancelShare, captureImage, chatLogo, drawerLayout, flAsrContainer, flBottomContainer,
          flDrawerContainer, flLoadingContainer, lottieLoading, binding_networkError, normTitleBar,
          sharImage, shareImageContainer, shareTitleBar, webContainer, webView);
    }
    // getResourceName gives the package:type/entry form, such as
    // "com.renvoro.baiying:id/web_view", for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so callers that catch a failed lookup must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
