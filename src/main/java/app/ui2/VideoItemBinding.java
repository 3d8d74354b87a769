/*
 * Holds a LinearLayoutCompat root with a thumbnail ImageView, a caption TextView and a second
 * ImageView under video_indicator. bind looks the three up by id in that order and throws a
 * NullPointerException naming the first one missing. There is no inflate method.
 */
package app.ui2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.watchmedier.mediawatch.R;

public final class VideoItemBinding implements ViewBinding {
  public final LinearLayoutCompat rootView;

  public final TextView caption;

  public final ImageView imgThumb;

  public final ImageView videoIndicator;

  /**
   * Parameters run thumbnail, caption, indicator, unlike the field order; bind passes them
   * positionally in this order.
   */
  public VideoItemBinding(LinearLayoutCompat rootView, ImageView imgThumb,
      TextView caption, ImageView videoIndicator) {
    this.rootView = rootView;
    this.imgThumb = imgThumb;
    this.caption = caption;
    this.videoIndicator = videoIndicator;
  }

  @Override
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  public static VideoItemBinding bind(View rootView) {
    // Each lookup leaves its id set when breaking out, so the error names the missing view.
    int id;
    missingId: {
      // If img_thumb and video_indicator are both missing, the message names img_thumb, because it
      // is searched first.
      id = R.id.img_thumb;
      ImageView imgThumb = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imgThumb == null) {
        break missingId;
      }

      // The caption is found under tv_video_caption.
      id = R.id.tv_video_caption;
      TextView caption = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      id = R.id.video_indicator;
      ImageView videoIndicator = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (videoIndicator == null) {
        break missingId;
      }

      // The root is cast only after all three lookups succeed, so a wrong root type throws
      // ClassCastException here.
      return new VideoItemBinding((LinearLayoutCompat) rootView, imgThumb, caption, videoIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
