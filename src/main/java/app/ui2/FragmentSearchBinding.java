/*
 * Gives the search screen typed access to its empty-state scroll view, image, progress indicator,
 * results list and info text. inflate creates the screen layout and passes its root to bind. bind
 * looks up each child by id in a fixed order and builds the binding. The first absent id ends the
 * process with a NullPointerException naming it.
 */
package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import dk.jp.android.features.shared.StatefullRecyclerView;
import dk.watchmedier.mediawatch.R;

public final class FragmentSearchBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final NestedScrollView emptyView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final CircularProgressIndicator progress;

  /**
   * Bound from the view with id rec_search_results, so the field name does not follow the id.
   */
  @NonNull
  public final StatefullRecyclerView searchResults;

  @NonNull
  public final TextView tvInfo;

  public FragmentSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull NestedScrollView emptyView, @NonNull ImageView imageView,
      @NonNull CircularProgressIndicator progress, @NonNull StatefullRecyclerView searchResults,
      @NonNull TextView tvInfo) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.imageView = imageView;
    this.progress = progress;
    this.searchResults = searchResults;
    this.tvInfo = tvInfo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the screen's root; with a null parent, no layout
    // parameters come from a container.
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    // attachToParent may only be true when parent is not null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so a missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.empty_view;
      NestedScrollView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      // The field imageView is filled from id imageView3; renaming that id in the layout requires
      // changing this line.
      id = R.id.imageView3;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.progress;
      CircularProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.rec_search_results;
      StatefullRecyclerView searchResults = ViewBindings.findChildViewById(rootView, id);
      if (searchResults == null) {
        break missingId;
      }

      id = R.id.tv_info;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      // Every lookup has succeeded by this point, so each @NonNull field receives a real view.
      return new FragmentSearchBinding((ConstraintLayout) rootView, emptyView, imageView, progress,
          searchResults, tvInfo);
    }
    // id holds whichever lookup failed. For example, if the progress view is absent it is
    // R.id.progress, and the message ends with that resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
