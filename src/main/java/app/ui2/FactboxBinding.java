/*
 * Binds a factbox layout: a LinearLayout root with a header, a collapsed-state indicator image, a
 * RecyclerView for the content, two dividers, a gradient frame, a block frame and a click area
 * enlarger view. bind finds eight descendants by id in a fixed order and throws a
 * NullPointerException naming the first one missing. contentLayout is not looked up; it is the
 * root itself. The constructor only stores its arguments, so a caller building a binding directly
 * decides which views the fields point to.
 */
package app.ui2;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dk.watchmedier.mediawatch.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FactboxBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Plain View, so any view type with id click_area_enlarger is accepted.
   */
  @NonNull
  public final View clickAreaEnlarger;

  @NonNull
  public final View dividerBottom;

  @NonNull
  public final View dividerTop;

  @NonNull
  public final FrameLayout foregroundGradient;

  @NonNull
  public final FrameLayout frameBlock;

  @NonNull
  public final ImageView collapsedIndicator;

  /**
   * Same object as rootView; see the cast in bind.
   */
  @NonNull
  public final LinearLayout contentLayout;

  /**
   * The RecyclerView found by id rv_factbox_collapsible_content; this binding attaches no adapter
   * or layout manager.
   */
  @NonNull
  public final RecyclerView contentList;

  @NonNull
  public final TextView header;

  public FactboxBinding(@NonNull LinearLayout rootView, @NonNull View clickAreaEnlarger,
      @NonNull View dividerBottom, @NonNull View dividerTop,
      @NonNull FrameLayout foregroundGradient, @NonNull FrameLayout frameBlock,
      @NonNull ImageView collapsedIndicator, @NonNull LinearLayout contentLayout,
      @NonNull RecyclerView contentList, @NonNull TextView header) {
    this.rootView = rootView;
    this.clickAreaEnlarger = clickAreaEnlarger;
    this.dividerBottom = dividerBottom;
    this.dividerTop = dividerTop;
    this.foregroundGradient = foregroundGradient;
    this.frameBlock = frameBlock;
    this.collapsedIndicator = collapsedIndicator;
    this.contentLayout = contentLayout;
    this.contentList = contentList;
    this.header = header;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FactboxBinding bind(@NonNull View rootView) {
    // The first child view that is not found breaks out with its id.
    int id;
    missingId: {
      id = R.id.click_area_enlarger;
      View clickAreaEnlarger = ViewBindings.findChildViewById(rootView, id);
      if (clickAreaEnlarger == null) {
        break missingId;
      }

      id = R.id.divider_bottom;
      View dividerBottom = ViewBindings.findChildViewById(rootView, id);
      if (dividerBottom == null) {
        break missingId;
      }

      id = R.id.divider_top;
      View dividerTop = ViewBindings.findChildViewById(rootView, id);
      if (dividerTop == null) {
        break missingId;
      }

      id = R.id.foreground_gradient;
      FrameLayout foregroundGradient = ViewBindings.findChildViewById(rootView, id);
      if (foregroundGradient == null) {
        break missingId;
      }

      id = R.id.frame_block;
      FrameLayout frameBlock = ViewBindings.findChildViewById(rootView, id);
      if (frameBlock == null) {
        break missingId;
      }

      id = R.id.img_collapsed_indicator;
      ImageView collapsedIndicator = ViewBindings.findChildViewById(rootView, id);
      if (collapsedIndicator == null) {
        break missingId;
      }

      // The root is cast here, between the image and RecyclerView lookups. A root that is not a
      // LinearLayout therefore throws ClassCastException only once the first six ids have been
      // found.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.rv_factbox_collapsible_content;
      RecyclerView contentList = ViewBindings.findChildViewById(rootView, id);
      if (contentList == null) {
        break missingId;
      }

      id = R.id.tv_header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      return new FactboxBinding((LinearLayout) rootView, clickAreaEnlarger, dividerBottom,
          dividerTop, foregroundGradient, frameBlock, collapsedIndicator, contentLayout, contentList,
          header);
    }
    // Example: if divider_top is absent, the two earlier lookups succeed, id is left at
    // divider_top, and that name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
