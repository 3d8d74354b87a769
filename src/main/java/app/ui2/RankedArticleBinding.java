/*
 * Binds an existing ranked article layout: a Guideline, a rank text, a relative publish date text
 * and a title, each found by id under a ConstraintLayout root. bind performs the four lookups in
 * field order and throws a NullPointerException naming the first id not found. No inflate is
 * provided, so the caller supplies a view that is already inflated.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.watchmedier.mediawatch.R;

public final class RankedArticleBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * A Guideline is a View subclass, so it is found and required like the text views; binding fails
   * if the layout no longer contains it.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView rank;

  @NonNull
  public final TextView tvPublishDateRelative;

  @NonNull
  public final TextView tvTitle;

  public RankedArticleBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline guideline,
      @NonNull TextView rank, @NonNull TextView tvPublishDateRelative, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.rank = rank;
    this.tvPublishDateRelative = tvPublishDateRelative;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RankedArticleBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so a missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.rank;
      TextView rank = ViewBindings.findChildViewById(rootView, id);
      if (rank == null) {
        break missingId;
      }

      id = R.id.tv_publish_date_relative;
      TextView tvPublishDateRelative = ViewBindings.findChildViewById(rootView, id);
      if (tvPublishDateRelative == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The constructor arguments must stay in the order guideline, rank, relative date, title to
      // match the parameters; the three TextViews share a type, so a swap would still compile.
      return new RankedArticleBinding((ConstraintLayout) rootView, guideline, rank,
          tvPublishDateRelative, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
