/*
 * Gives typed access to a header layout's text view and divider. bind looks up both children by id
 * under a root, title first, and builds the binding only when both exist. A missing child makes it
 * throw with that id's resource name.
 */
package app.ui2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.watchmedier.mediawatch.R;

/**
 * Holds the launcher's header under the toolbar: the status message and its divider.
 */
public final class HeaderBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final View titleDivider;

  public HeaderBinding(@NonNull LinearLayout rootView, @NonNull TextView titleView,
      @NonNull View titleDivider) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.titleDivider = titleDivider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so a missing view can be named in the error.
    int id;
    // A break here skips the constructor call and leaves id set to the lookup that failed, so the
    // message below names it.
    missingId: {
      id = R.id.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.title_divider;
      View titleDivider = ViewBindings.findChildViewById(rootView, id);
      if (titleDivider == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws.
      return new HeaderBinding((LinearLayout) rootView, titleView, titleDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
