/*
 * Binds one job entry whose root LinearLayout also serves as the job container, with an image and
 * a title text found beneath it. bind works on an existing view and looks up the image first and
 * the title second. It throws a NullPointerException naming the first absent id.
 */
package app.ui2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.watchmedier.mediawatch.R;

public final class JobItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView imgJob;

  /**
   * Same object as rootView; bind assigns it from the root rather than from a lookup.
   */
  @NonNull
  public final LinearLayout jobContainer;

  @NonNull
  public final TextView tvTitle;

  public JobItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgJob,
      @NonNull LinearLayout jobContainer, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.imgJob = imgJob;
    this.jobContainer = jobContainer;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JobItemBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so a missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.img_job;
      ImageView imgJob = ViewBindings.findChildViewById(rootView, id);
      if (imgJob == null) {
        break missingId;
      }

      // The cast happens between the two lookups, so a root of the wrong type fails with
      // ClassCastException only after the image was found.
      LinearLayout jobContainer = (LinearLayout) rootView;

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new JobItemBinding((LinearLayout) rootView, imgJob, jobContainer, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
