/*
 * Binds the video screen: an AspectRatioFrameLayout container and an ExoPlayer StyledPlayerView
 * under a ConstraintLayout root. inflate creates the layout and passes its root to bind. bind
 * finds the container first and the player second, throwing a NullPointerException naming the
 * first missing id.
 */
package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import dk.watchmedier.mediawatch.R;

public final class VideoFragmentBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Bound from id fl_video_player_container; an AspectRatioFrameLayout sizes its content to a set
   * aspect ratio.
   */
  @NonNull
  public final AspectRatioFrameLayout playerContainer;

  @NonNull
  public final StyledPlayerView videoPlayer;

  public VideoFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull AspectRatioFrameLayout playerContainer,
      @NonNull StyledPlayerView videoPlayer) {
    this.rootView = rootView;
    this.playerContainer = playerContainer;
    this.videoPlayer = videoPlayer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the fragment's own root; a null parent is
    // accepted here.
    View root = inflater.inflate(R.layout.fragment_video, parent, false);
    // Taking this branch requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoFragmentBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so a missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.fl_video_player_container;
      AspectRatioFrameLayout playerContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer == null) {
        break missingId;
      }

      id = R.id.video_player;
      StyledPlayerView videoPlayer = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayer == null) {
        break missingId;
      }

      // Only reached when both views exist; the root must be a ConstraintLayout for the cast.
      return new VideoFragmentBinding((ConstraintLayout) rootView, playerContainer,
          videoPlayer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
