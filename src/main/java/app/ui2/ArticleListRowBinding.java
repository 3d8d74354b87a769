/*
 * Holds typed references to the views of one article list row, so callers reach the thumbnail,
 * title, video indicator, marker container and three included marker layouts without repeated
 * lookups. inflate builds the row from its layout and hands the root to bind. bind finds each
 * child by id, wraps each included marker root in that marker's own binding, and passes everything
 * to the constructor. A missing view stops binding with a NullPointerException naming the first
 * absent id.
 */
package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.watchmedier.mediawatch.R;

public final class ArticleListRowBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgThumb;

  /**
   * Nested binding for the included breaking marker; its own views are reached through this object
   * rather than through fields of the row.
   */
  @NonNull
  public final BreakingMarkerBinding includeBreakingMarker;

  @NonNull
  public final CrossPublishedMarkersBinding includeCrosspublishedMarkers;

  @NonNull
  public final LiveMarkerBinding includeLiveMarker;

  @NonNull
  public final LinearLayoutCompat llMarkers;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ImageView videoIndicator;

  public ArticleListRowBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imgThumb,
      @NonNull BreakingMarkerBinding includeBreakingMarker,
      @NonNull CrossPublishedMarkersBinding includeCrosspublishedMarkers,
      @NonNull LiveMarkerBinding includeLiveMarker, @NonNull LinearLayoutCompat llMarkers,
      @NonNull TextView tvTitle, @NonNull ImageView videoIndicator) {
    this.rootView = rootView;
    this.imgThumb = imgThumb;
    this.includeBreakingMarker = includeBreakingMarker;
    this.includeCrosspublishedMarkers = includeCrosspublishedMarkers;
    this.includeLiveMarker = includeLiveMarker;
    this.llMarkers = llMarkers;
    this.tvTitle = tvTitle;
    this.videoIndicator = videoIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same ConstraintLayout passed to the constructor, which bind takes from the view
    // it was given.
    return rootView;
  }

  @NonNull
  public static ArticleListRowBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the row's own root and not parent; parent still
    // supplies the layout parameters for that root.
    View root = inflater.inflate(R.layout.article_list_row_new_frapi_standard, parent, false);
    // Attaching happens here instead, so the view is already inside parent before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleListRowBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so a missing view can be named in the error.
    int id;
    // Each lookup assigns id before searching, so a break from any step leaves id holding the view
    // that was not found. Lookups run in the order shown, so when several views are absent the
    // first one is reported.
    missingId: {
      id = R.id.img_thumb;
      ImageView imgThumb = ViewBindings.findChildViewById(rootView, id);
      if (imgThumb == null) {
        break missingId;
      }

      id = R.id.include_breaking_marker;
      View includeBreakingMarker = ViewBindings.findChildViewById(rootView, id);
      if (includeBreakingMarker == null) {
        break missingId;
      }
      // Binding the include may itself throw, naming a view missing inside the marker layout
      // rather than in this row.
      BreakingMarkerBinding binding_includeBreakingMarker = BreakingMarkerBinding.bind(includeBreakingMarker);

      id = R.id.include_crosspublished_markers;
      View includeCrosspublishedMarkers = ViewBindings.findChildViewById(rootView, id);
      if (includeCrosspublishedMarkers == null) {
        break missingId;
      }
      CrossPublishedMarkersBinding binding_includeCrosspublishedMarkers = CrossPublishedMarkersBinding.bind(includeCrosspublishedMarkers);

      id = R.id.include_live_marker;
      View includeLiveMarker = ViewBindings.findChildViewById(rootView, id);
      if (includeLiveMarker == null) {
        break missingId;
      }
      LiveMarkerBinding binding_includeLiveMarker = LiveMarkerBinding.bind(includeLiveMarker);

      id = R.id.ll_markers;
      LinearLayoutCompat llMarkers = ViewBindings.findChildViewById(rootView, id);
      if (llMarkers == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.video_indicator;
      ImageView videoIndicator = ViewBindings.findChildViewById(rootView, id);
      if (videoIndicator == null) {
        break missingId;
      }

      // The cast needs the layout root to be a ConstraintLayout; otherwise a ClassCastException is
      // thrown, but only after every lookup has succeeded.
      return new ArticleListRowBinding((ConstraintLayout) rootView, imgThumb,
          binding_includeBreakingMarker, binding_includeCrosspublishedMarkers,
          binding_includeLiveMarker, llMarkers, tvTitle, videoIndicator);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
