/*
 * Binds a view that is itself a TextView: bind rejects null, casts, and stores the same object as
 * both rootView and textView.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;

public final class TextViewBinding implements ViewBinding {
  public final TextView rootView;

  public final TextView textView;

  public TextViewBinding(TextView rootView, TextView textView) {
    this.rootView = rootView;
    this.textView = textView;
  }

  @Override
  public TextView getRoot() {
    return rootView;
  }

  public static TextViewBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view is not a TextView.
    TextView textView = (TextView) rootView;

    return new TextViewBinding((TextView) rootView, textView);
  }
}
