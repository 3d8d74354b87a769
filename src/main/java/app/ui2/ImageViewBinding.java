/*
 * Binds a layout whose root is itself a BigImageView, so no child lookup is needed: bind only
 * rejects null and casts.
 */
package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;

import com.github.piasy.biv.view.BigImageView;

import dk.watchmedier.mediawatch.R;

public final class ImageViewBinding implements ViewBinding {
  public final BigImageView rootView;

  /**
   * Refers to the same object as rootView.
   */
  public final BigImageView bigImageView;

  public ImageViewBinding(BigImageView rootView, BigImageView bigImageView) {
    this.rootView = rootView;
    this.bigImageView = bigImageView;
  }

  public BigImageView getRoot() {
    return rootView;
  }

  public static ImageViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Always inflated with attachToRoot false, so the returned view is the layout root; parent
    // still supplies layout params and is attached by hand below only when requested.
    View root = inflater.inflate(R.layout.fragment_image_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ImageViewBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the given view is not a BigImageView.
    BigImageView bigImageView = (BigImageView) rootView;

    return new ImageViewBinding((BigImageView) rootView, bigImageView);
  }
}
