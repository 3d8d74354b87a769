package app.ui2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.watchmedier.mediawatch.R;

/**
 * Holds the pop-up that shows an article was added to the reading list; its motion scene moves it
 * between the article_reading_list_added_start and _end states.
 */
public final class ArticleReadingListAddedBinding implements ViewBinding {
  /**
   * bind casts the root to MotionLayout, so a layout with any other root throws
   * ClassCastException.
   */
  @NonNull
  public final MotionLayout rootView;

  @NonNull
  public final ImageView ivPopUp;

  @NonNull
  public final LinearLayout popUpContainer;

  public ArticleReadingListAddedBinding(@NonNull MotionLayout rootView,
      @NonNull ImageView ivPopUp,
      @NonNull LinearLayout popUpContainer) {
    this.rootView = rootView;
    this.ivPopUp = ivPopUp;
    this.popUpContainer = popUpContainer;
  }

  @Override
  @NonNull
  public MotionLayout getRoot() {
    return rootView;
  }

  /**
   * There is no inflate here. This binds an already inflated view, such as the include in
   * ActivityMainBinding.
   */
  @NonNull
  public static ArticleReadingListAddedBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so a missing view can be named in the error.
    int id;
    // The first missing view stops binding, and the error names its id.
    missingId: {
      id = R.id.iv_pop_up;
      ImageView ivPopUp = ViewBindings.findChildViewById(rootView, id);
      if (ivPopUp == null) {
        break missingId;
      }

      id = R.id.pop_up_container;
      LinearLayout popUpContainer = ViewBindings.findChildViewById(rootView, id);
      if (popUpContainer == null) {
        break missingId;
      }

      return new ArticleReadingListAddedBinding((MotionLayout) rootView, ivPopUp, popUpContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
