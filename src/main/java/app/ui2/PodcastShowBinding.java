/*
 * Binds a podcast show row: a ConstraintLayout root with a guideline, a show image, a state image
 * and a show title. bind looks up the four descendants in order and throws a NullPointerException
 * naming the first missing id; the root is cast only after all are found. Unlike
 * PodcastPlayingBinding, it has no separate field for the root layout and no date, duration or
 * currently-played text.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import dk.watchmedier.mediawatch.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PodcastShowBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Guideline centerGuideline;

  @NonNull
  public final AppCompatImageView podcastImage;

  /**
   * Found by the id iv_podcast_state, which PodcastPlayingBinding also uses.
   */
  @NonNull
  public final AppCompatImageView podcastState;

  @NonNull
  public final TextView showTitle;

  public PodcastShowBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline centerGuideline, @NonNull AppCompatImageView podcastImage,
      @NonNull AppCompatImageView podcastState, @NonNull TextView showTitle) {
    this.rootView = rootView;
    this.centerGuideline = centerGuideline;
    this.podcastImage = podcastImage;
    this.podcastState = podcastState;
    this.showTitle = showTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PodcastShowBinding bind(@NonNull View rootView) {
    // The first child view that is not found breaks out with its id.
    int id;
    missingId: {
      id = R.id.center_guideline;
      Guideline centerGuideline = ViewBindings.findChildViewById(rootView, id);
      if (centerGuideline == null) {
        break missingId;
      }

      id = R.id.iv_podcast_image;
      AppCompatImageView podcastImage = ViewBindings.findChildViewById(rootView, id);
      if (podcastImage == null) {
        break missingId;
      }

      id = R.id.iv_podcast_state;
      AppCompatImageView podcastState = ViewBindings.findChildViewById(rootView, id);
      if (podcastState == null) {
        break missingId;
      }

      id = R.id.tv_show;
      TextView showTitle = ViewBindings.findChildViewById(rootView, id);
      if (showTitle == null) {
        break missingId;
      }

      // Casting last means a missing child is reported ahead of a wrong root type.
      return new PodcastShowBinding((ConstraintLayout) rootView, centerGuideline, podcastImage,
          podcastState, showTitle);
    }
    // Example: if tv_show is absent, the three earlier lookups pass and the message names tv_show.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
