package app.ui2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.watchmedier.mediawatch.R;

/**
 * Holds the message that shows an article was removed from the reading list.
 */
public final class ArticleReadingListRemovedBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tvReadingListRemoved;

  public ArticleReadingListRemovedBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvReadingListRemoved) {
    this.rootView = rootView;
    this.tvReadingListRemoved = tvReadingListRemoved;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Binds an already inflated view, such as the include in ActivityMainBinding. The root must be a
   * LinearLayout or the cast throws.
   */
  @NonNull
  public static ArticleReadingListRemovedBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so a missing view can be named in the error.
    int id;
    // A missing tv_reading_list_removed stops binding with an error naming it.
    missingId: {
      id = R.id.tv_reading_list_removed;
      TextView tvReadingListRemoved = ViewBindings.findChildViewById(rootView, id);
      if (tvReadingListRemoved == null) {
        break missingId;
      }

      return new ArticleReadingListRemovedBinding((LinearLayout) rootView, tvReadingListRemoved);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
