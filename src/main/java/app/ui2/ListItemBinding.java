/*
 * Binds a list row: a ConstraintLayout root exposed as both rootView and item, with one text view
 * for the item and one for its identifier. bind casts the root first, then finds listItem and
 * listItemIdentifier in order. It throws a NullPointerException naming the first id that is not
 * found.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import dk.watchmedier.mediawatch.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ListItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Same object as rootView.
   */
  @NonNull
  public final ConstraintLayout item;

  @NonNull
  public final TextView listItemView;

  @NonNull
  public final TextView identifierView;

  public ListItemBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout item,
      @NonNull TextView listItemView, @NonNull TextView identifierView) {
    this.rootView = rootView;
    this.item = item;
    this.listItemView = listItemView;
    this.identifierView = identifierView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemBinding bind(@NonNull View rootView) {
    // The first child view that is not found breaks out with its id.
    int id;
    missingId: {
      // Cast before any lookup, so a root of another type throws ClassCastException whatever its
      // children.
      ConstraintLayout item = (ConstraintLayout) rootView;

      id = R.id.listItem;
      TextView listItemView = ViewBindings.findChildViewById(rootView, id);
      if (listItemView == null) {
        break missingId;
      }

      id = R.id.listItemIdentifier;
      TextView identifierView = ViewBindings.findChildViewById(rootView, id);
      if (identifierView == null) {
        break missingId;
      }

      return new ListItemBinding((ConstraintLayout) rootView, item, listItemView, identifierView);
    }
    // id holds listItem or listItemIdentifier, whichever lookup failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
