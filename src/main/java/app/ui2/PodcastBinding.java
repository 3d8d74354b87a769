/*
 * Holds typed references into a ConstraintLayout root holding an image, five icon views, a time
 * text view, a title text view and two Guideline helpers. inflate builds the tree from its layout
 * resource and hands it to bind. bind resolves the ten children by id in a fixed order and throws
 * a NullPointerException naming the first id it did not find. Callers therefore receive either a
 * fully populated instance or an exception, and the fields never change afterwards.
 */
package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.watchmedier.mediawatch.R;

public final class PodcastBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  /**
   * Guidelines only position other children, but bind still requires both, so removing either from
   * the layout makes bind throw.
   */
  public final Guideline horizontalCenterGuideline;

  /**
   * The icon fields map to ids iv_podcast_fastforward, iv_podcast_restart, iv_podcast_rewind,
   * iv_podcast_state and iv_podcast_stop; field names differ from the ids, so match by id when
   * editing the layout.
   */
  public final AppCompatImageView fastForwardIcon;

  public final AppCompatImageView ivPodcastImage;

  public final AppCompatImageView restartIcon;

  public final AppCompatImageView rewindIcon;

  public final AppCompatImageView stateIcon;

  public final AppCompatImageView stopIcon;

  /**
   * Found under tv_formatted_time, while title below is found under tv_title.
   */
  public final TextView formattedTime;

  public final TextView title;

  public final Guideline verticalCenterGuideline;

  /**
   * Parameter order follows the lookup order in bind, with the two guidelines first and last; no
   * argument is checked for null.
   */
  public PodcastBinding(ConstraintLayout rootView,
      Guideline horizontalCenterGuideline,
      AppCompatImageView fastForwardIcon,
      AppCompatImageView ivPodcastImage, AppCompatImageView restartIcon,
      AppCompatImageView rewindIcon, AppCompatImageView stateIcon,
      AppCompatImageView stopIcon, TextView formattedTime,
      TextView title, Guideline verticalCenterGuideline) {
    this.rootView = rootView;
    this.horizontalCenterGuideline = horizontalCenterGuideline;
    this.fastForwardIcon = fastForwardIcon;
    this.ivPodcastImage = ivPodcastImage;
    this.restartIcon = restartIcon;
    this.rewindIcon = rewindIcon;
    this.stateIcon = stateIcon;
    this.stopIcon = stopIcon;
    this.formattedTime = formattedTime;
    this.title = title;
    this.verticalCenterGuideline = verticalCenterGuideline;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without attaching, then adds the root to parent only when asked, which requires a
   * non-null parent in that case.
   */
  public static PodcastBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_podcast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Runs ten lookups in order. If iv_podcast_image and tv_title both lack a view, the message
   * names iv_podcast_image, because it is searched third and tv_title ninth.
   */
  public static PodcastBinding bind(View rootView) {
    // Each lookup leaves its id set when breaking out, so the error names the missing view.
    int id;
    missingId: {
      id = R.id.horizontal_center_guideline;
      Guideline horizontalCenterGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (horizontalCenterGuideline == null) {
        break missingId;
      }

      id = R.id.iv_podcast_fastforward;
      // Cast to AppCompatImageView; a view of another type under this id throws ClassCastException
      // rather than the missing-view error.
      AppCompatImageView fastForwardIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (fastForwardIcon == null) {
        break missingId;
      }

      id = R.id.iv_podcast_image;
      AppCompatImageView ivPodcastImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivPodcastImage == null) {
        break missingId;
      }

      id = R.id.iv_podcast_restart;
      AppCompatImageView restartIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (restartIcon == null) {
        break missingId;
      }

      id = R.id.iv_podcast_rewind;
      AppCompatImageView rewindIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (rewindIcon == null) {
        break missingId;
      }

      id = R.id.iv_podcast_state;
      AppCompatImageView stateIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (stateIcon == null) {
        break missingId;
      }

      id = R.id.iv_podcast_stop;
      AppCompatImageView stopIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (stopIcon == null) {
        break missingId;
      }

      id = R.id.tv_formatted_time;
      TextView formattedTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (formattedTime == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.vertical_center_guideline;
      Guideline verticalCenterGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (verticalCenterGuideline == null) {
        break missingId;
      }

      return new PodcastBinding((ConstraintLayout) rootView, horizontalCenterGuideline,
          fastForwardIcon, ivPodcastImage, restartIcon, rewindIcon, stateIcon,
          stopIcon, formattedTime, title, verticalCenterGuideline);
    }
    // id still holds the failed lookup's id, and getResourceName converts it to its readable name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
