/*
 * Binds an item with update info: a LinearLayoutCompat root with text views for title, teaser,
 * timestamp, update info and a delimiter between them. bind searches five ids in a fixed order and
 * throws a NullPointerException naming the first one not found. It casts the root only after all
 * are present. Each field is final and set once by the constructor.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;

import dk.watchmedier.mediawatch.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class UpdateInfoItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayoutCompat rootView;

  @NonNull
  public final TextView teaser;

  @NonNull
  public final TextView timestamp;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView updateInfo;

  /**
   * Found by id tv_updateInfo_delimiter; this binding sets no text on it.
   */
  @NonNull
  public final TextView updateInfoDelimiter;

  public UpdateInfoItemBinding(@NonNull LinearLayoutCompat rootView, @NonNull TextView teaser,
      @NonNull TextView timestamp, @NonNull TextView title, @NonNull TextView updateInfo,
      @NonNull TextView updateInfoDelimiter) {
    this.rootView = rootView;
    this.teaser = teaser;
    this.timestamp = timestamp;
    this.title = title;
    this.updateInfo = updateInfo;
    this.updateInfoDelimiter = updateInfoDelimiter;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static UpdateInfoItemBinding bind(@NonNull View rootView) {
    // The first child view that is not found breaks out with its id.
    int id;
    // tv_teaser and tv_timestamp are the same id names SearchSectionBinding uses; the lookups here
    // search only this root.
    missingId: {
      id = R.id.tv_teaser;
      TextView teaser = ViewBindings.findChildViewById(rootView, id);
      if (teaser == null) {
        break missingId;
      }

      id = R.id.tv_timestamp;
      TextView timestamp = ViewBindings.findChildViewById(rootView, id);
      if (timestamp == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tv_updateInfo;
      TextView updateInfo = ViewBindings.findChildViewById(rootView, id);
      if (updateInfo == null) {
        break missingId;
      }

      id = R.id.tv_updateInfo_delimiter;
      TextView updateInfoDelimiter = ViewBindings.findChildViewById(rootView, id);
      if (updateInfoDelimiter == null) {
        break missingId;
      }

      // The cast comes last. A root that is not a LinearLayoutCompat but has all five children
      // therefore throws ClassCastException here.
      return new UpdateInfoItemBinding((LinearLayoutCompat) rootView, teaser, timestamp, title,
          updateInfo, updateInfoDelimiter);
    }
    // Example: if tv_updateInfo is absent, teaser, timestamp and title are found first and the
    // message names tv_updateInfo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
