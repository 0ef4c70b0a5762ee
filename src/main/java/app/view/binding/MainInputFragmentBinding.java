/*
 * Binds the fragment_main_input layout, rooted at a FrameLayout, to fields for the text input, the
 * left and right icon frames and images, the error-tip, file and session-ban rows, a RecyclerView
 * and the voice button text. Like AsrRecordBinding, it offers only the three-argument inflate, so
 * callers must always pass a parent argument, possibly null, and the attach flag. inflate works
 * detached, attaches only on request and then calls bind. bind checks fifteen child ids in order
 * and throws, naming the first one missing.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;
import com.renvoro.baiying.R;

public final class MainInputFragmentBinding {
  /**
   * Root returned by getRoot; bind casts the view it receives to FrameLayout, so the layout root
   * must be one.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final EditText etInput;

  @NonNull
  public final FrameLayout flInput;

  @NonNull
  public final FrameLayout flLeftIcon;

  @NonNull
  public final FrameLayout flRightIcon;

  @NonNull
  public final LinearLayout inputContainer;

  @NonNull
  public final ImageView ivLeft;

  @NonNull
  public final ImageView ivRight;

  @NonNull
  public final LinearLayout llErrorTips;

  @NonNull
  public final LinearLayout llFileContainer;

  /**
   * Declared as a ConstraintLayout, unlike the other ll-prefixed fields, which are LinearLayouts.
   * Code that reads its layout params must treat it as a ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout llInput;

  @NonNull
  public final LinearLayout llSessionBan;

  /**
   * Only the view is bound here; its adapter and layout manager are left to whoever uses the
   * binding.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvFileTips;

  @NonNull
  public final TextView tvSessionBan;

  @NonNull
  public final TextView tvVoiceBtn;

  public MainInputFragmentBinding(@NonNull FrameLayout rootView, @NonNull EditText etInput,
      @NonNull FrameLayout flInput, @NonNull FrameLayout flLeftIcon,
      @NonNull FrameLayout flRightIcon, @NonNull LinearLayout inputContainer,
      @NonNull ImageView ivLeft, @NonNull ImageView ivRight, @NonNull LinearLayout llErrorTips,
      @NonNull LinearLayout llFileContainer, @NonNull ConstraintLayout llInput,
      @NonNull LinearLayout llSessionBan, @NonNull RecyclerView recyclerView,
      @NonNull TextView tvFileTips, @NonNull TextView tvSessionBan, @NonNull TextView tvVoiceBtn) {
    this.rootView = rootView;
    this.etInput = etInput;
    this.flInput = flInput;
    this.flLeftIcon = flLeftIcon;
    this.flRightIcon = flRightIcon;
    this.inputContainer = inputContainer;
    this.ivLeft = ivLeft;
    this.ivRight = ivRight;
    this.llErrorTips = llErrorTips;
    this.llFileContainer = llFileContainer;
    this.llInput = llInput;
    this.llSessionBan = llSessionBan;
    this.recyclerView = recyclerView;
    this.tvFileTips = tvFileTips;
    this.tvSessionBan = tvSessionBan;
    this.tvVoiceBtn = tvVoiceBtn;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is false, parent only supplies layout params and may be null. When it is
   * true, parent must be non-null because addView is called on it. Inflating detached keeps the
   * returned view as the layout root, which is what bind expects.
   */
  @NonNull
  public static MainInputFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_main_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainInputFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception below.
    int id;
    // A null lookup breaks out of this block, so the code after it runs only on failure, with id
    // naming the culprit. For example, if tv_file_tips is absent, the twelve lookups before it
    // succeed, id becomes R.id.tv_file_tips, and the exception reports that name.
    missingId: {
      id = R.id.et_input;
      EditText etInput = ViewBindings.findChildViewById(rootView, id);
      if (etInput == null) {
        break missingId;
      }

      id = R.id.fl_input;
      FrameLayout flInput = ViewBindings.findChildViewById(rootView, id);
      if (flInput == null) {
        break missingId;
      }

      id = R.id.fl_left_icon;
      FrameLayout flLeftIcon = ViewBindings.findChildViewById(rootView, id);
      if (flLeftIcon == null) {
        break missingId;
      }

      id = R.id.fl_right_icon;
      FrameLayout flRightIcon = ViewBindings.findChildViewById(rootView, id);
      if (flRightIcon == null) {
        break missingId;
      }

      id = R.id.input_container;
      LinearLayout inputContainer = ViewBindings.findChildViewById(rootView, id);
      if (inputContainer == null) {
        break missingId;
      }

      id = R.id.iv_left;
      ImageView ivLeft = ViewBindings.findChildViewById(rootView, id);
      if (ivLeft == null) {
        break missingId;
      }

      id = R.id.iv_right;
      ImageView ivRight = ViewBindings.findChildViewById(rootView, id);
      if (ivRight == null) {
        break missingId;
      }

      id = R.id.ll_error_tips;
      LinearLayout llErrorTips = ViewBindings.findChildViewById(rootView, id);
      if (llErrorTips == null) {
        break missingId;
      }

      id = R.id.ll_file_container;
      LinearLayout llFileContainer = ViewBindings.findChildViewById(rootView, id);
      if (llFileContainer == null) {
        break missingId;
      }

      id = R.id.ll_input;
      ConstraintLayout llInput = ViewBindings.findChildViewById(rootView, id);
      if (llInput == null) {
        break missingId;
      }

      id = R.id.ll_session_ban;
      LinearLayout llSessionBan = ViewBindings.findChildViewById(rootView, id);
      if (llSessionBan == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tv_file_tips;
      TextView tvFileTips = ViewBindings.findChildViewById(rootView, id);
      if (tvFileTips == null) {
        break missingId;
      }

      id = R.id.tv_session_ban;
      TextView tvSessionBan = ViewBindings.findChildViewById(rootView, id);
      if (tvSessionBan == null) {
        break missingId;
      }

      id = R.id.tv_voice_btn;
      TextView tvVoiceBtn = ViewBindings.findChildViewById(rootView, id);
      if (tvVoiceBtn == null) {
        break missingId;
      }

      // The arguments must follow the constructor's parameter order. Four are LinearLayouts and
      // four are TextViews, so a swap between same-typed neighbours would compile silently. The
      // cast throws ClassCastException if the root is not a FrameLayout.
      return new MainInputFragmentBinding((FrameLayout) rootView, etInput, flInput, flLeftIcon,
          flRightIcon, inputContainer, ivLeft, ivRight, llErrorTips, llFileContainer, llInput,
          llSessionBan, recyclerView, tvFileTips, tvSessionBan, tvVoiceBtn);
    }
    // The resource name has the form package:id/entry, which makes the missing view easy to find
    // in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
