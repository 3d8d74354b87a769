/*
 * Gives typed access to a now-playing podcast row: a ConstraintLayout root with a guideline, two
 * images, and text views for what is playing, its date, duration and title. bind finds seven
 * descendants by id in a fixed order, stopping at the first missing one with a
 * NullPointerException that names it. playingLayout is not searched for; it is the root itself,
 * cast after the guideline lookup. The fields are final, so the row's views are fixed for the life
 * of the binding.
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

public final class PodcastPlayingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * A Guideline is a ConstraintLayout helper view; bind finds it by id like any other child.
   */
  @NonNull
  public final Guideline centerGuideline;

  /**
   * Same object as rootView.
   */
  @NonNull
  public final ConstraintLayout playingLayout;

  @NonNull
  public final AppCompatImageView podcastImage;

  @NonNull
  public final AppCompatImageView podcastState;

  @NonNull
  public final TextView currentlyPlayed;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView duration;

  @NonNull
  public final TextView title;

  public PodcastPlayingBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline centerGuideline, @NonNull ConstraintLayout playingLayout,
      @NonNull AppCompatImageView podcastImage, @NonNull AppCompatImageView podcastState,
      @NonNull TextView currentlyPlayed, @NonNull TextView date, @NonNull TextView duration,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.centerGuideline = centerGuideline;
    this.playingLayout = playingLayout;
    this.podcastImage = podcastImage;
    this.podcastState = podcastState;
    this.currentlyPlayed = currentlyPlayed;
    this.date = date;
    this.duration = duration;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PodcastPlayingBinding bind(@NonNull View rootView) {
    // The first child view that is not found breaks out with its id.
    int id;
    missingId: {
      id = R.id.center_guideline;
      Guideline centerGuideline = ViewBindings.findChildViewById(rootView, id);
      if (centerGuideline == null) {
        break missingId;
      }

      // Cast placed after the guideline lookup. A missing center_guideline is reported as a
      // missing id, while a root that is not a ConstraintLayout but has the guideline throws
      // ClassCastException here.
      ConstraintLayout playingLayout = (ConstraintLayout) rootView;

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

      id = R.id.tv_currently_played;
      TextView currentlyPlayed = ViewBindings.findChildViewById(rootView, id);
      if (currentlyPlayed == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.tv_duration;
      TextView duration = ViewBindings.findChildViewById(rootView, id);
      if (duration == null) {
        break missingId;
      }

      // tv_title is the same id name that CallToActionBinding and ShareBinding look up; each
      // binding searches only its own root.
      id = R.id.tv_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new PodcastPlayingBinding((ConstraintLayout) rootView, centerGuideline, playingLayout,
          podcastImage, podcastState, currentlyPlayed, date, duration, title);
    }
    // Example: with all views present except tv_duration, five lookups succeed, id is tv_duration,
    // and its name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
