/*
 * Wraps the root of the breaking marker layout together with its animation image and its label
 * text, both found by id in bind. There is no inflate, so the binding is built from a view that
 * already exists, such as the marker included in an article row. If either child is missing, bind
 * throws a NullPointerException naming that id.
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

public final class BreakingMarkerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView breakingAnimation;

  @NonNull
  public final TextView markerBreakingString;

  public BreakingMarkerBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView breakingAnimation, @NonNull TextView markerBreakingString) {
    this.rootView = rootView;
    this.breakingAnimation = breakingAnimation;
    this.markerBreakingString = markerBreakingString;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BreakingMarkerBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so a missing view can be named in the error.
    int id;
    // The labeled block lets any failed lookup jump past the return to the shared error code, with
    // id still set to the failed lookup.
    missingId: {
      id = R.id.breaking_animation;
      AppCompatImageView breakingAnimation = ViewBindings.findChildViewById(rootView, id);
      if (breakingAnimation == null) {
        break missingId;
      }

      id = R.id.marker_breaking_string;
      TextView markerBreakingString = ViewBindings.findChildViewById(rootView, id);
      if (markerBreakingString == null) {
        break missingId;
      }

      // Both children must be found before the root is cast to ConstraintLayout.
      return new BreakingMarkerBinding((ConstraintLayout) rootView, breakingAnimation,
          markerBreakingString);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
