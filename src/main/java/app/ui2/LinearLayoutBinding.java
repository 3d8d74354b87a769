/*
 * Binds a layout made of just a LinearLayout: the root serves as both rootView and content, and no
 * children are looked up.
 */
package app.ui2;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBinding;

public final class LinearLayoutBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout content;

  public LinearLayoutBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout content) {
    this.rootView = rootView;
    this.content = content;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LinearLayoutBinding bind(@NonNull View rootView) {
    // The annotation is not enforced at runtime, and casting null would succeed, so without this
    // check bind would return a binding whose fields are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout content = (LinearLayout) rootView;

    return new LinearLayoutBinding((LinearLayout) rootView, content);
  }
}
