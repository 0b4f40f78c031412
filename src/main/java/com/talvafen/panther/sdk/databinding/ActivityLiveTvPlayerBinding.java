// Written as the Android Gradle plugin's view binding generates it for
// res/layout/activity_live_tv_player.xml (no Android Gradle plugin in this build; the
// androidx.viewbinding ViewBinding interface is not served, so it is not implemented).
package com.talvafen.panther.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.talvafen.panther.sdk.R;

/**
 * Holds the views of the live TV player layout, looked up once by id so callers reach them as
 * fields.
 */
public final class ActivityLiveTvPlayerBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final StyledPlayerView videoView;

  /**
   * Only bind creates it, and only after every view has been found.
   */
  private ActivityLiveTvPlayerBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton closeButton, @NonNull StyledPlayerView videoView) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.videoView = videoView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from one and is not attached
   * anywhere.
   */
  @NonNull
  public static ActivityLiveTvPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLiveTvPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false and adds the root itself afterwards, so the parent's
    // layout params still apply while bind gets the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.activity_live_tv_player, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must not be null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLiveTvPlayerBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: each missing view breaks out with id still set to that view's id, so the
    // error below names the first one missing; for example, a layout without closeButton fails on
    // that id before videoView is looked up.
    missingId: {
      id = R.id.closeButton;
      ImageButton closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.videoView;
      StyledPlayerView videoView = rootView.findViewById(id);
      if (videoView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout.
      return new ActivityLiveTvPlayerBinding((FrameLayout) rootView, closeButton, videoView);
    }
    // getResourceName gives the id's full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
