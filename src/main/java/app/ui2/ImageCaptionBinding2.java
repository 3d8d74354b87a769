/*
 * Wraps a LinearLayout root and its two required children, an ImageView and a TextView, which bind
 * finds by fixed ids; if one is missing, bind throws a NullPointerException naming that id, and
 * there is no inflate method.
 */
package app.ui2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.watchmedier.mediawatch.R;

public final class ImageCaptionBinding2 implements ViewBinding {
  public final LinearLayout rootView;

  public final TextView caption;

  public final ImageView img;

  /**
   * Parameters come image first, then caption, unlike the field order; bind passes them
   * positionally, and because the two types differ, swapping them would not compile.
   */
  public ImageCaptionBinding2(LinearLayout rootView, ImageView img,
      TextView caption) {
    this.rootView = rootView;
    this.caption = caption;
    this.img = img;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ImageCaptionBinding2 bind(View rootView) {
    // Each lookup leaves its id set when breaking out, so the error names the missing view.
    int id;
    missingId: {
      id = R.id.img;
      ImageView img = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (img == null) {
        break missingId;
      }

      // The caption is found under tv_image_caption, not under an id matching the field name.
      id = R.id.tv_image_caption;
      TextView caption = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      return new ImageCaptionBinding2((LinearLayout) rootView, img, caption);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
