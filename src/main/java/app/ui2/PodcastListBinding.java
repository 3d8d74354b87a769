/*
 * Holds a ConstraintLayout root and the RecyclerView inside it. inflate creates the tree and calls
 * bind. bind returns the binding or throws a NullPointerException naming rw_podcast when no such
 * child exists.
 */
package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.watchmedier.mediawatch.R;

public final class PodcastListBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  /**
   * Found under rw_podcast; the field name and the id differ.
   */
  public final RecyclerView recyclerView;

  public PodcastListBinding(ConstraintLayout rootView, RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The returned root is always the inflated view; it is added to parent only when attachToParent
   * is true, which then requires a non-null parent.
   */
  public static PodcastListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_podcast_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PodcastListBinding bind(View rootView) {
    // Each lookup leaves its id set when breaking out, so the error names the missing view.
    int id;
    missingId: {
      // This is the only required child, so rw_podcast is the only id this method's error can
      // name.
      id = R.id.rw_podcast;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Throws ClassCastException here if the root is not a ConstraintLayout.
      return new PodcastListBinding((ConstraintLayout) rootView, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
