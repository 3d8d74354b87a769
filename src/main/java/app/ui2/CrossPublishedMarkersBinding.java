/*
 * Wraps the views of the cross-published markers layout so callers reach them as typed fields
 * instead of looking them up. bind finds four required children under a given root by id, in a
 * fixed order, and stops at the first one that is absent. When all four are present it returns a
 * binding over the root; otherwise it throws with the resource name of the id that failed.
 */
package app.ui2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.watchmedier.mediawatch.R;

/**
 * Holds the cross-published markers of an article row (the Finans box and the Watch text marker);
 * this binding is also nested inside the article row binding.
 */
public final class CrossPublishedMarkersBinding implements ViewBinding {
  /**
   * The view passed to bind; getRoot returns it.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final CardView cvFinansmarker;

  @NonNull
  public final ImageView ivExternalLink;

  @NonNull
  public final ImageView ivFinansExternalLink;

  @NonNull
  public final TextView tvWatchmarker;

  public CrossPublishedMarkersBinding(@NonNull LinearLayout rootView,
      @NonNull CardView cvFinansmarker,
      @NonNull ImageView ivExternalLink,
      @NonNull ImageView ivFinansExternalLink,
      @NonNull TextView tvWatchmarker) {
    this.rootView = rootView;
    this.cvFinansmarker = cvFinansmarker;
    this.ivExternalLink = ivExternalLink;
    this.ivFinansExternalLink = ivFinansExternalLink;
    this.tvWatchmarker = tvWatchmarker;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * rootView must be a LinearLayout, or the cast on return throws ClassCastException; the four ids
   * are looked up below that root.
   */
  @NonNull
  public static CrossPublishedMarkersBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so a missing view can be named in the error.
    int id;
    // Each failed lookup breaks out of this block and skips the return, so control reaches the
    // throw below only when a child is missing. For example, a layout without the text marker
    // passes three checks, and the error names tv_watchmarker.
    missingId: {
      id = R.id.cv_finansmarker;
      CardView cvFinansmarker = ViewBindings.findChildViewById(rootView, id);
      if (cvFinansmarker == null) {
        break missingId;
      }

      id = R.id.iv_external_link;
      ImageView ivExternalLink = ViewBindings.findChildViewById(rootView, id);
      if (ivExternalLink == null) {
        break missingId;
      }

      id = R.id.iv_finans_external_link;
      ImageView ivFinansExternalLink = ViewBindings.findChildViewById(rootView, id);
      if (ivFinansExternalLink == null) {
        break missingId;
      }

      id = R.id.tv_watchmarker;
      TextView tvWatchmarker = ViewBindings.findChildViewById(rootView, id);
      if (tvWatchmarker == null) {
        break missingId;
      }

      return new CrossPublishedMarkersBinding((LinearLayout) rootView, cvFinansmarker,
          ivExternalLink, ivFinansExternalLink, tvWatchmarker);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
