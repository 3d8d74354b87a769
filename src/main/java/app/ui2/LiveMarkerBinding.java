/*
 * Gives typed access to the live marker layout: an animated image and a text. bind finds both
 * children by id under a ConstraintLayout root, in that order, and returns a binding over them. If
 * either is absent it throws a NullPointerException naming the missing id rather than returning
 * null.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.watchmedier.mediawatch.R;

/**
 * Holds the live marker views; this binding is also nested inside the article row binding.
 */
public final class LiveMarkerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView liveAnimation;

  @NonNull
  public final TextView markerLiveString;

  public LiveMarkerBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView liveAnimation,
      @NonNull TextView markerLiveString) {
    this.rootView = rootView;
    this.liveAnimation = liveAnimation;
    this.markerLiveString = markerLiveString;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveMarkerBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so a missing view can be named in the error.
    int id;
    // Breaking out jumps past the return to the error path, so a binding is never built with a
    // missing view.
    missingId: {
      id = R.id.live_animation;
      AppCompatImageView liveAnimation = ViewBindings.findChildViewById(rootView, id);
      if (liveAnimation == null) {
        break missingId;
      }

      id = R.id.marker_live_string;
      TextView markerLiveString = ViewBindings.findChildViewById(rootView, id);
      if (markerLiveString == null) {
        break missingId;
      }

      // The root is cast, not checked: a root of another type throws ClassCastException here.
      return new LiveMarkerBinding((ConstraintLayout) rootView, liveAnimation, markerLiveString);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
