/*
 * Binds the nine required child views of the asr_record layout, whose root must be a FrameLayout,
 * to final fields in one pass. inflate builds the view tree detached, adds it to the parent only
 * on request, then hands the root to bind. bind looks up each child by id in a fixed order and
 * either builds the binding or throws, naming the first id it could not find. Callers then reach
 * the views through the fields and getRoot, and the binding keeps no other state.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import com.renvoro.baiying.R;
import com.renvoro.baiying.speech.AudioWaveView;

public final class AsrRecordBinding {
  /**
   * Root of the inflated layout; getRoot returns this same object, which is also the view that was
   * passed to bind.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout clContent;

  @NonNull
  public final ImageView ivCancel;

  @NonNull
  public final ImageView ivHold;

  @NonNull
  public final ImageView ivNormal;

  @NonNull
  public final ImageView ivRelease;

  @NonNull
  public final TextView tvAsrCountdown;

  @NonNull
  public final TextView tvAsrTipCancel;

  @NonNull
  public final TextView tvAsrTipSend;

  /**
   * The project's own AudioWaveView. bind looks it up last, so it is reported missing only when
   * every earlier view was found.
   */
  @NonNull
  public final AudioWaveView voiceWave;

  public AsrRecordBinding(@NonNull FrameLayout rootView, @NonNull ConstraintLayout clContent,
      @NonNull ImageView ivCancel, @NonNull ImageView ivHold, @NonNull ImageView ivNormal,
      @NonNull ImageView ivRelease, @NonNull TextView tvAsrCountdown,
      @NonNull TextView tvAsrTipCancel, @NonNull TextView tvAsrTipSend,
      @NonNull AudioWaveView voiceWave) {
    this.rootView = rootView;
    this.clContent = clContent;
    this.ivCancel = ivCancel;
    this.ivHold = ivHold;
    this.ivNormal = ivNormal;
    this.ivRelease = ivRelease;
    this.tvAsrCountdown = tvAsrCountdown;
    this.tvAsrTipCancel = tvAsrTipCancel;
    this.tvAsrTipSend = tvAsrTipSend;
    this.voiceWave = voiceWave;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflating with attachToParent false makes the inflater return the layout root itself rather
   * than the parent, while the parent can still supply layout params. When attachToParent is true,
   * parent must be non-null because addView is called on it.
   */
  @NonNull
  public static AsrRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.asr_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AsrRecordBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception below.
    int id;
    // Any failed lookup breaks out of this labeled block and skips the constructor call. Reaching
    // the code after the block therefore means a lookup returned null, and id holds that lookup's
    // id. For example, if iv_hold is absent, cl_content and iv_cancel pass, id is set to
    // R.id.iv_hold, and the exception names it.
    missingId: {
      id = R.id.cl_content;
      ConstraintLayout clContent = ViewBindings.findChildViewById(rootView, id);
      if (clContent == null) {
        break missingId;
      }

      id = R.id.iv_cancel;
      ImageView ivCancel = ViewBindings.findChildViewById(rootView, id);
      if (ivCancel == null) {
        break missingId;
      }

      id = R.id.iv_hold;
      ImageView ivHold = ViewBindings.findChildViewById(rootView, id);
      if (ivHold == null) {
        break missingId;
      }

      id = R.id.iv_normal;
      ImageView ivNormal = ViewBindings.findChildViewById(rootView, id);
      if (ivNormal == null) {
        break missingId;
      }

      id = R.id.iv_release;
      ImageView ivRelease = ViewBindings.findChildViewById(rootView, id);
      if (ivRelease == null) {
        break missingId;
      }

      id = R.id.tv_asr_countdown;
      TextView tvAsrCountdown = ViewBindings.findChildViewById(rootView, id);
      if (tvAsrCountdown == null) {
        break missingId;
      }

      id = R.id.tv_asr_tip_cancel;
      TextView tvAsrTipCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvAsrTipCancel == null) {
        break missingId;
      }

      id = R.id.tv_asr_tip_send;
      TextView tvAsrTipSend = ViewBindings.findChildViewById(rootView, id);
      if (tvAsrTipSend == null) {
        break missingId;
      }

      id = R.id.voice_wave;
      AudioWaveView voiceWave = ViewBindings.findChildViewById(rootView, id);
      if (voiceWave == null) {
        break missingId;
      }

      // The cast requires rootView to be a FrameLayout. Any other root type fails here with
      // ClassCastException rather than with the missing-view message.
      return new AsrRecordBinding((FrameLayout) rootView, clContent, ivCancel, ivHold, ivNormal,
          ivRelease, tvAsrCountdown, tvAsrTipCancel, tvAsrTipSend, voiceWave);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
