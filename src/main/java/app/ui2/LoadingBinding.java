/*
 * Binds a loading layout: a ConstraintLayout root containing a CircularProgressIndicator with id
 * progress_loading. bind returns a binding when that descendant exists and otherwise throws a
 * NullPointerException naming the id.
 */
package app.ui2;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import dk.watchmedier.mediawatch.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LoadingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Visibility and progress of this indicator are not set here; the binding only holds the
   * reference.
   */
  @NonNull
  public final CircularProgressIndicator progressIndicator;

  public LoadingBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircularProgressIndicator progressIndicator) {
    this.rootView = rootView;
    this.progressIndicator = progressIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id.
    int id;
    missingId: {
      id = R.id.progress_loading;
      CircularProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      // The cast comes after the lookup, so a missing indicator is reported even on a root of the
      // wrong type.
      return new LoadingBinding((ConstraintLayout) rootView, progressIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
