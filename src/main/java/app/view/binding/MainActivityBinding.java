/*
 * Binds the activity_main layout, whose root is a DrawerLayout, to final fields. The fields cover
 * its buttons, containers, share-panel views, Lottie animation views, the ASR view, a WebView and
 * a nested binding for the included networkError view. inflate builds the tree detached, attaches
 * it only on request and passes the root to bind. bind looks up each child by id in a fixed order
 * and throws for the first one that is absent. The root appears twice, as rootView and as
 * drawerLayout, so both fields refer to the same DrawerLayout.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.airbnb.lottie.LottieAnimationView;
import androidx.viewbinding.ViewBindings;
import com.renvoro.baiying.R;
import com.renvoro.baiying.speech.ASRView;
import com.tencent.smtt.sdk.WebView;

public final class MainActivityBinding {
  /**
   * The DrawerLayout at the top of the layout. getRoot returns it, and drawerLayout holds the same
   * reference.
   */
  @NonNull
  public final DrawerLayout rootView;

  @NonNull
  public final ASRView asrView;

  @NonNull
  public final FrameLayout bottomContainer;

  @NonNull
  public final ImageButton buttonDrawer;

  @NonNull
  public final ImageButton buttonNewSession;

  @NonNull
  public final ImageButton buttonTtsSwitch;

  @NonNull
  public final ImageButton cancelShare;

  @NonNull
  public final ConstraintLayout chatContainer;

  @NonNull
  public final LottieAnimationView chatLogo;

  /**
   * Not looked up by id: bind fills it with the root itself, so it always equals rootView.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout flBottomInput;

  @NonNull
  public final FrameLayout flBottomPanel;

  @NonNull
  public final FrameLayout flBottomSharePanel;

  @NonNull
  public final FrameLayout flDrawerContainer;

  @NonNull
  public final FrameLayout flLoadingContainer;

  @NonNull
  public final FrameLayout flMainContainer;

  @NonNull
  public final LottieAnimationView lottieLoading;

  /**
   * A nested binding rather than a view. Its own fields give access to the views inside the
   * networkError subtree.
   */
  @NonNull
  public final NetworkErrorBinding networkError;

  @NonNull
  public final ConstraintLayout normTitleBar;

  @NonNull
  public final ImageView sharImage;

  @NonNull
  public final FrameLayout shareImageContainer;

  @NonNull
  public final ScrollView shareScrollView;

  @NonNull
  public final TextView shareTitle;

  @NonNull
  public final ConstraintLayout shareTitleBar;

  @NonNull
  public final FrameLayout toolBar;

  /**
   * This is the WebView class imported from com.tencent.smtt.sdk, not android.webkit.WebView, so
   * code that uses this field works with that SDK's API.
   */
  @NonNull
  public final WebView webView;

  public MainActivityBinding(@NonNull DrawerLayout rootView, @NonNull ASRView asrView,
      @NonNull FrameLayout bottomContainer, @NonNull ImageButton buttonDrawer,
      @NonNull ImageButton buttonNewSession, @NonNull ImageButton buttonTtsSwitch,
      @NonNull ImageButton cancelShare, @NonNull ConstraintLayout chatContainer,
      @NonNull LottieAnimationView chatLogo, @NonNull DrawerLayout drawerLayout,
      @NonNull FrameLayout flBottomInput, @NonNull FrameLayout flBottomPanel,
      @NonNull FrameLayout flBottomSharePanel, @NonNull FrameLayout flDrawerContainer,
      @NonNull FrameLayout flLoadingContainer, @NonNull FrameLayout flMainContainer,
      @NonNull LottieAnimationView lottieLoading, @NonNull NetworkErrorBinding networkError,
      @NonNull ConstraintLayout normTitleBar, @NonNull ImageView sharImage,
      @NonNull FrameLayout shareImageContainer, @NonNull ScrollView shareScrollView,
      @NonNull TextView shareTitle, @NonNull ConstraintLayout shareTitleBar,
      @NonNull FrameLayout toolBar, @NonNull WebView webView) {
    this.rootView = rootView;
    this.asrView = asrView;
    this.bottomContainer = bottomContainer;
    this.buttonDrawer = buttonDrawer;
    this.buttonNewSession = buttonNewSession;
    this.buttonTtsSwitch = buttonTtsSwitch;
    this.cancelShare = cancelShare;
    this.chatContainer = chatContainer;
    this.chatLogo = chatLogo;
    this.drawerLayout = drawerLayout;
    this.flBottomInput = flBottomInput;
    this.flBottomPanel = flBottomPanel;
    this.flBottomSharePanel = flBottomSharePanel;
    this.flDrawerContainer = flDrawerContainer;
    this.flLoadingContainer = flLoadingContainer;
    this.flMainContainer = flMainContainer;
    this.lottieLoading = lottieLoading;
    this.networkError = networkError;
    this.normTitleBar = normTitleBar;
    this.sharImage = sharImage;
    this.shareImageContainer = shareImageContainer;
    this.shareScrollView = shareScrollView;
    this.shareTitle = shareTitle;
    this.shareTitleBar = shareTitleBar;
    this.toolBar = toolBar;
    this.webView = webView;
  }

  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attach. This suits callers that place the returned root themselves
   * through getRoot.
   */
  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached means the inflater returns the DrawerLayout root rather than the parent,
    // which bind then needs to cast. When attachToParent is true, parent must be non-null because
    // addView is called on it.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainActivityBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception below.
    int id;
    // A failed lookup breaks out of this labeled block, so the code after it runs only on failure,
    // with id holding the failing lookup's id. For example, if button_tts_switch is absent, the
    // five lookups before it succeed, id becomes R.id.button_tts_switch, and the message ends with
    // that name.
    missingId: {
      id = R.id.asr_view;
      ASRView asrView = ViewBindings.findChildViewById(rootView, id);
      if (asrView == null) {
        break missingId;
      }

      id = R.id.bottom_container;
      FrameLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.buttonDrawer;
      ImageButton buttonDrawer = ViewBindings.findChildViewById(rootView, id);
      if (buttonDrawer == null) {
        break missingId;
      }

      id = R.id.buttonNewSession;
      ImageButton buttonNewSession = ViewBindings.findChildViewById(rootView, id);
      if (buttonNewSession == null) {
        break missingId;
      }

      id = R.id.button_tts_switch;
      ImageButton buttonTtsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (buttonTtsSwitch == null) {
        break missingId;
      }

      id = R.id.cancel_share;
      ImageButton cancelShare = ViewBindings.findChildViewById(rootView, id);
      if (cancelShare == null) {
        break missingId;
      }

      id = R.id.chat_container;
      ConstraintLayout chatContainer = ViewBindings.findChildViewById(rootView, id);
      if (chatContainer == null) {
        break missingId;
      }

      id = R.id.chat_logo;
      LottieAnimationView chatLogo = ViewBindings.findChildViewById(rootView, id);
      if (chatLogo == null) {
        break missingId;
      }

      // The root is cast rather than searched for, and id is not updated first. If the root is not
      // a DrawerLayout, the failure is a ClassCastException instead of the missing-view message.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.fl_bottom_input;
      FrameLayout flBottomInput = ViewBindings.findChildViewById(rootView, id);
      if (flBottomInput == null) {
        break missingId;
      }

      id = R.id.fl_bottom_panel;
      FrameLayout flBottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (flBottomPanel == null) {
        break missingId;
      }

      id = R.id.fl_bottom_share_panel;
      FrameLayout flBottomSharePanel = ViewBindings.findChildViewById(rootView, id);
      if (flBottomSharePanel == null) {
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

      id = R.id.fl_main_container;
      FrameLayout flMainContainer = ViewBindings.findChildViewById(rootView, id);
      if (flMainContainer == null) {
        break missingId;
      }

      id = R.id.lottie_loading;
      LottieAnimationView lottieLoading = ViewBindings.findChildViewById(rootView, id);
      if (lottieLoading == null) {
        break missingId;
      }

      // The included layout is found as a plain View so that its own binding can be built from it
      // on the next line.
      id = R.id.networkError;
      View networkError = ViewBindings.findChildViewById(rootView, id);
      if (networkError == null) {
        break missingId;
      }
      // This nested bind runs before the remaining lookups. Any exception it throws propagates
      // straight out of this method, bypassing the missing-id message below, and the later views
      // such as norm_title_bar are then never checked.
      NetworkErrorBinding binding_networkError = NetworkErrorBinding.bind(networkError);

      id = R.id.norm_title_bar;
      ConstraintLayout normTitleBar = ViewBindings.findChildViewById(rootView, id);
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

      // The id keeps its capital V. Because R.id fields follow the layout's resource names,
      // renaming that id in the layout means changing this reference too.
      id = R.id.share_scroll_View;
      ScrollView shareScrollView = ViewBindings.findChildViewById(rootView, id);
      if (shareScrollView == null) {
        break missingId;
      }

      id = R.id.share_title;
      TextView shareTitle = ViewBindings.findChildViewById(rootView, id);
      if (shareTitle == null) {
        break missingId;
      }

      id = R.id.share_title_bar;
      ConstraintLayout shareTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (shareTitleBar == null) {
        break missingId;
      }

      id = R.id.tool_bar;
      FrameLayout toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameter order. Nine of the parameters
      // are FrameLayouts, so swapping two neighbours of the same type would still compile but
      // would bind the wrong view.
      return new MainActivityBinding((DrawerLayout) rootView, asrView, bottomContainer,
          buttonDrawer, buttonNewSession, buttonTtsSwitch, cancelShare, chatContainer, chatLogo,
          drawerLayout, flBottomInput, flBottomPanel, flBottomSharePanel, flDrawerContainer,
          flLoadingContainer, flMainContainer, lottieLoading, binding_networkError, normTitleBar,
          sharImage, shareImageContainer, shareScrollView, shareTitle, shareTitleBar, toolBar,
          webView);
    }
    // getResourceName gives the full name in package:type/entry form, so the message shows which
    // id was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
