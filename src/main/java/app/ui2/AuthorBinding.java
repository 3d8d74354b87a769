/*
 * Holds typed references to the views of one author layout, so callers use fields instead of
 * repeated id lookups. The static bind method checks the given root, finds the full-name and title
 * text views among its descendants, and builds the binding. If either view is absent, it throws
 * with the missing id's resource name.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;

import dk.watchmedier.mediawatch.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AuthorBinding implements ViewBinding {
  @NonNull
  public final LinearLayoutCompat rootView;

  @NonNull
  public final LinearLayoutCompat body;

  @NonNull
  public final TextView fullName;

  @NonNull
  public final TextView authorTitle;

  public AuthorBinding(@NonNull LinearLayoutCompat rootView, @NonNull LinearLayoutCompat body,
      @NonNull TextView fullName, @NonNull TextView authorTitle) {
    this.rootView = rootView;
    this.body = body;
    this.fullName = fullName;
    this.authorTitle = authorTitle;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthorBinding bind(@NonNull View rootView) {
    // The first child view that is not found breaks out with its id.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root of another type fails with ClassCastException
      // even if both child ids exist.
      LinearLayoutCompat body = (LinearLayoutCompat) rootView;

      id = R.id.tv_author_fullname;
      TextView fullName = ViewBindings.findChildViewById(rootView, id);
      if (fullName == null) {
        break missingId;
      }

      id = R.id.tv_author_title;
      TextView authorTitle = ViewBindings.findChildViewById(rootView, id);
      if (authorTitle == null) {
        break missingId;
      }

      return new AuthorBinding((LinearLayoutCompat) rootView, body, fullName, authorTitle);
    }
    // Reached only through a break, with id holding the last id tried. For example, when
    // tv_author_fullname is absent, the title lookup never runs and the full-name id is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
