/*
 * Wraps a brand layout whose root is a LinearLayoutCompat holding one text view with id tv_maerke.
 * bind casts the root, looks up that text view, and returns the binding or throws a
 * NullPointerException naming the id when it is missing.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;

import dk.watchmedier.mediawatch.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class BrandBinding implements ViewBinding {
  @NonNull
  public final LinearLayoutCompat rootView;

  /**
   * Refers to the same view as rootView, since bind passes the one cast root for both.
   */
  @NonNull
  public final LinearLayoutCompat body;

  @NonNull
  public final TextView brandText;

  public BrandBinding(@NonNull LinearLayoutCompat rootView, @NonNull LinearLayoutCompat body,
      @NonNull TextView brandText) {
    this.rootView = rootView;
    this.body = body;
    this.brandText = brandText;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static BrandBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id.
    int id;
    missingId: {
      LinearLayoutCompat body = (LinearLayoutCompat) rootView;

      id = R.id.tv_maerke;
      TextView brandText = ViewBindings.findChildViewById(rootView, id);
      if (brandText == null) {
        break missingId;
      }

      return new BrandBinding((LinearLayoutCompat) rootView, body, brandText);
    }
    // id can only be tv_maerke here, as that is the single lookup in the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
