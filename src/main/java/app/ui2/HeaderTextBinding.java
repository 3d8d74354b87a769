/*
 * Binds an existing header layout whose root is itself the header container, plus the text view
 * inside it. There is no inflate, so bind is applied to a view that already exists. bind fails
 * with a NullPointerException naming tv_header_text when that child is absent.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.watchmedier.mediawatch.R;

public final class HeaderTextBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Refers to the same object as rootView, since bind takes it from the root instead of looking it
   * up.
   */
  @NonNull
  public final ConstraintLayout constraintHeader;

  @NonNull
  public final TextView tvHeaderText;

  public HeaderTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintHeader, @NonNull TextView tvHeaderText) {
    this.rootView = rootView;
    this.constraintHeader = constraintHeader;
    this.tvHeaderText = tvHeaderText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderTextBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so a missing view can be named in the error.
    int id;
    missingId: {
      // No lookup is needed for the root. This cast throws ClassCastException before any child is
      // searched if the root is not a ConstraintLayout.
      ConstraintLayout constraintHeader = (ConstraintLayout) rootView;

      id = R.id.tv_header_text;
      TextView tvHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderText == null) {
        break missingId;
      }

      return new HeaderTextBinding((ConstraintLayout) rootView, constraintHeader, tvHeaderText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
