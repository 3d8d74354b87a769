/*
 * Binds a search result item: a ConstraintLayout root with a title, a teaser, a timestamp, a
 * section name and a delimiter text, plus the LinearLayoutCompat that holds the section and time
 * info. bind walks six ids in a fixed order and halts at the first one not found with a
 * NullPointerException naming it. It casts the root only once all are present. The binding only
 * stores references; filling or hiding the texts is up to its callers.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import dk.watchmedier.mediawatch.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SearchSectionBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Container with id ll_section_time_info. This code does not check whether sectionName,
   * sectionDelimiter and timestamp sit inside it, since each is searched from the root.
   */
  @NonNull
  public final LinearLayoutCompat sectionTimeInfo;

  @NonNull
  public final TextView searchTitle;

  @NonNull
  public final TextView sectionDelimiter;

  @NonNull
  public final TextView sectionName;

  @NonNull
  public final TextView teaser;

  @NonNull
  public final TextView timestamp;

  public SearchSectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat sectionTimeInfo, @NonNull TextView searchTitle,
      @NonNull TextView sectionDelimiter, @NonNull TextView sectionName, @NonNull TextView teaser,
      @NonNull TextView timestamp) {
    this.rootView = rootView;
    this.sectionTimeInfo = sectionTimeInfo;
    this.searchTitle = searchTitle;
    this.sectionDelimiter = sectionDelimiter;
    this.sectionName = sectionName;
    this.teaser = teaser;
    this.timestamp = timestamp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchSectionBinding bind(@NonNull View rootView) {
    // The first child view that is not found breaks out with its id.
    int id;
    // Every id is searched from the root, so moving a view between nested containers in the layout
    // does not break bind, while renaming or removing an id does.
    missingId: {
      id = R.id.ll_section_time_info;
      LinearLayoutCompat sectionTimeInfo = ViewBindings.findChildViewById(rootView, id);
      if (sectionTimeInfo == null) {
        break missingId;
      }

      id = R.id.tv_search_title;
      TextView searchTitle = ViewBindings.findChildViewById(rootView, id);
      if (searchTitle == null) {
        break missingId;
      }

      id = R.id.tv_section_delimiter;
      TextView sectionDelimiter = ViewBindings.findChildViewById(rootView, id);
      if (sectionDelimiter == null) {
        break missingId;
      }

      id = R.id.tv_section_name;
      TextView sectionName = ViewBindings.findChildViewById(rootView, id);
      if (sectionName == null) {
        break missingId;
      }

      id = R.id.tv_teaser;
      TextView teaser = ViewBindings.findChildViewById(rootView, id);
      if (teaser == null) {
        break missingId;
      }

      id = R.id.tv_timestamp;
      TextView timestamp = ViewBindings.findChildViewById(rootView, id);
      if (timestamp == null) {
        break missingId;
      }

      return new SearchSectionBinding((ConstraintLayout) rootView, sectionTimeInfo, searchTitle,
          sectionDelimiter, sectionName, teaser, timestamp);
    }
    // Reports only one id even when several are missing: the earliest in the order above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
