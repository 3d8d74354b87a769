package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import dk.watchmedier.mediawatch.R;

/**
 * Binds the podcast player layout: artwork, title, elapsed-time text, five control images and two
 * centre guidelines.
 */
public final class PodcastBinding implements f2.a_2 {
  public final ConstraintLayout rootView;

  /**
   * Guidelines are only layout anchors, yet they are still required, and bind fails if one is
   * removed from the layout.
   */
  public final Guideline horizontalCenterGuideline;

  public final AppCompatImageView ivPodcastFastforward;

  public final AppCompatImageView ivPodcastImage;

  public final AppCompatImageView ivPodcastRestart;

  public final AppCompatImageView ivPodcastRewind;

  public final AppCompatImageView ivPodcastState;

  public final AppCompatImageView ivPodcastStop;

  public final TextView tvFormattedTime;

  public final TextView tvTitle;

  public final Guideline verticalCenterGuideline;

  public PodcastBinding(ConstraintLayout rootView,
      Guideline horizontalCenterGuideline,
      AppCompatImageView ivPodcastFastforward,
      AppCompatImageView ivPodcastImage, AppCompatImageView ivPodcastRestart,
      AppCompatImageView ivPodcastRewind, AppCompatImageView ivPodcastState,
      AppCompatImageView ivPodcastStop, TextView tvFormattedTime,
      TextView tvTitle, Guideline verticalCenterGuideline) {
    this.rootView = rootView;
    this.horizontalCenterGuideline = horizontalCenterGuideline;
    this.ivPodcastFastforward = ivPodcastFastforward;
    this.ivPodcastImage = ivPodcastImage;
    this.ivPodcastRestart = ivPodcastRestart;
    this.ivPodcastRewind = ivPodcastRewind;
    this.ivPodcastState = ivPodcastState;
    this.ivPodcastStop = ivPodcastStop;
    this.tvFormattedTime = tvFormattedTime;
    this.tvTitle = tvTitle;
    this.verticalCenterGuideline = verticalCenterGuideline;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PodcastBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind works on the layout root, and attached only when attachToParent is
    // true, in which case parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_podcast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the ten views in this fixed order. The first one that is absent ends the search, and
   * its id names the error. Views further down are not checked at all.
   */
  public static PodcastBinding bind(View rootView) {
    // Each lookup leaves its id set when breaking out, so the error names the missing view.
    int id;
    missingId: {
      id = R.id.horizontal_center_guideline;
      Guideline horizontalCenterGuideline = (Guideline) f2.b_2.a(rootView, id);
      if (horizontalCenterGuideline == null) {
        break missingId;
      }

      id = R.id.iv_podcast_fastforward;
      // Each control must be an AppCompatImageView in the layout; a plain ImageView with the same
      // id would fail this cast.
      AppCompatImageView ivPodcastFastforward = (AppCompatImageView) f2.b_2.a(rootView, id);
      if (ivPodcastFastforward == null) {
        break missingId;
      }

      id = R.id.iv_podcast_image;
      AppCompatImageView ivPodcastImage = (AppCompatImageView) f2.b_2.a(rootView, id);
      if (ivPodcastImage == null) {
        break missingId;
      }

      id = R.id.iv_podcast_restart;
      AppCompatImageView ivPodcastRestart = (AppCompatImageView) f2.b_2.a(rootView, id);
      if (ivPodcastRestart == null) {
        break missingId;
      }

      id = R.id.iv_podcast_rewind;
      AppCompatImageView ivPodcastRewind = (AppCompatImageView) f2.b_2.a(rootView, id);
      if (ivPodcastRewind == null) {
        break missingId;
      }

      id = R.id.iv_podcast_state;
      AppCompatImageView ivPodcastState = (AppCompatImageView) f2.b_2.a(rootView, id);
      if (ivPodcastState == null) {
        break missingId;
      }

      id = R.id.iv_podcast_stop;
      AppCompatImageView ivPodcastStop = (AppCompatImageView) f2.b_2.a(rootView, id);
      if (ivPodcastStop == null) {
        break missingId;
      }

      id = R.id.tv_formatted_time;
      TextView tvFormattedTime = (TextView) f2.b_2.a(rootView, id);
      if (tvFormattedTime == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = (TextView) f2.b_2.a(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.vertical_center_guideline;
      Guideline verticalCenterGuideline = (Guideline) f2.b_2.a(rootView, id);
      if (verticalCenterGuideline == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout without a check, so a different root type throws
      // ClassCastException.
      return new PodcastBinding((ConstraintLayout) rootView, horizontalCenterGuideline,
          ivPodcastFastforward, ivPodcastImage, ivPodcastRestart, ivPodcastRewind, ivPodcastState,
          ivPodcastStop, tvFormattedTime, tvTitle, verticalCenterGuideline);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
