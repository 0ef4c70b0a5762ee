/*
 * Binds the dialog_request_permission layout, a LinearLayout root with a title, a content text and
 * two buttons, to final fields. The one-argument inflate delegates to the full one, which inflates
 * detached, adds the root to parent only on request, and passes it to bind. bind finds the four
 * children in order and throws for the first one that is absent.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;
import com.renvoro.baiying.R;

public final class RequestPermissionDialogBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView dialogContent;

  @NonNull
  public final TextView dialogTitle;

  /**
   * Looked up after both TextViews, so a missing title or content is reported before a missing
   * button.
   */
  @NonNull
  public final Button firstButton;

  @NonNull
  public final Button secondButton;

  public RequestPermissionDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dialogContent, @NonNull TextView dialogTitle, @NonNull Button firstButton,
      @NonNull Button secondButton) {
    this.rootView = rootView;
    this.dialogContent = dialogContent;
    this.dialogTitle = dialogTitle;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RequestPermissionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RequestPermissionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached returns the LinearLayout root itself, which bind casts. When
    // attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.dialog_request_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RequestPermissionDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception below.
    int id;
    // A null lookup breaks out of this block, leaving id set to that lookup. For example, with
    // both texts and first_button present but second_button absent, id is R.id.second_button when
    // the block is left, and the exception names it.
    missingId: {
      id = R.id.dialog_content;
      TextView dialogContent = ViewBindings.findChildViewById(rootView, id);
      if (dialogContent == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.first_button;
      Button firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.second_button;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      // dialogContent comes before dialogTitle here, as it does in the constructor. Both are
      // TextViews, so swapping them would compile yet bind the wrong views. The cast requires a
      // LinearLayout root.
      return new RequestPermissionDialogBinding((LinearLayout) rootView, dialogContent, dialogTitle,
          firstButton, secondButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
