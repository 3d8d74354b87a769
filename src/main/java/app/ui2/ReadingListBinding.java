/*
 * Holds typed references into a ConstraintLayout root with two containers, each wrapping an
 * included layout, plus a progress indicator, a RecyclerView and a SwipeRefreshLayout. inflate
 * builds the tree and calls bind, which finds each child by id in order and throws a
 * NullPointerException naming the first one missing. The two included layouts are not stored as
 * raw views. Each found view goes to CallToActionBinding.bind, and the resulting nested bindings
 * are kept, so callers reach those children through them.
 */
package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import dk.watchmedier.mediawatch.R;

public final class ReadingListBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public final ConstraintLayout constraintEmpty;

  /**
   * A nested binding over the view under constraint_empty_content rather than the view itself;
   * constraintNoAccessContent works the same way for constraint_no_access_content.
   */
  public final CallToActionBinding constraintEmptyContent;

  public final ConstraintLayout constraintNoAccess;

  public final CallToActionBinding constraintNoAccessContent;

  /**
   * Cast to the Material CircularProgressIndicator; a view of another type under progressBar
   * throws ClassCastException.
   */
  public final CircularProgressIndicator progressBar;

  public final RecyclerView recReadingList;

  public final SwipeRefreshLayout swipeContainer;

  public ReadingListBinding(ConstraintLayout rootView,
      ConstraintLayout constraintEmpty,
      CallToActionBinding constraintEmptyContent,
      ConstraintLayout constraintNoAccess,
      CallToActionBinding constraintNoAccessContent,
      CircularProgressIndicator progressBar, RecyclerView recReadingList,
      SwipeRefreshLayout swipeContainer) {
    this.rootView = rootView;
    this.constraintEmpty = constraintEmpty;
    this.constraintEmptyContent = constraintEmptyContent;
    this.constraintNoAccess = constraintNoAccess;
    this.constraintNoAccessContent = constraintNoAccessContent;
    this.progressBar = progressBar;
    this.recReadingList = recReadingList;
    this.swipeContainer = swipeContainer;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent must be non-null when attachToParent is true; the returned root is the inflated view in
   * both cases.
   */
  public static ReadingListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_reading_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Runs seven lookups in order, with the two nested bind calls placed between them.
   */
  public static ReadingListBinding bind(View rootView) {
    // Each lookup leaves its id set when breaking out, so the error names the missing view.
    int id;
    missingId: {
      id = R.id.constraint_empty;
      ConstraintLayout constraintEmpty = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (constraintEmpty == null) {
        break missingId;
      }

      id = R.id.constraint_empty_content;
      // Kept as a plain View because it is handed straight to the nested bind below.
      View constraintEmptyContent = ViewBindings.findChildViewById(rootView, id);
      if (constraintEmptyContent == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so any exception from the nested bind propagates at
      // once and the later ids are never checked.
      CallToActionBinding constraintEmptyContentBinding = CallToActionBinding.bind(constraintEmptyContent);

      id = R.id.constraint_no_access;
      ConstraintLayout constraintNoAccess = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (constraintNoAccess == null) {
        break missingId;
      }

      id = R.id.constraint_no_access_content;
      View constraintNoAccessContent = ViewBindings.findChildViewById(rootView, id);
      if (constraintNoAccessContent == null) {
        break missingId;
      }
      CallToActionBinding constraintNoAccessContentBinding = CallToActionBinding.bind(constraintNoAccessContent);

      id = R.id.progressBar;
      CircularProgressIndicator progressBar = (CircularProgressIndicator) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rec_reading_list;
      RecyclerView recReadingList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recReadingList == null) {
        break missingId;
      }

      // If only swipeContainer is missing, everything before it, including both nested bindings,
      // has already been built and is dropped when the exception is thrown.
      id = R.id.swipeContainer;
      SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      return new ReadingListBinding((ConstraintLayout) rootView, constraintEmpty,
          constraintEmptyContentBinding, constraintNoAccess, constraintNoAccessContentBinding,
          progressBar, recReadingList, swipeContainer);
    }
    // getResourceName turns the id left by the failed lookup into its readable name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
