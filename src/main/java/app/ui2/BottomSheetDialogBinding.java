/*
 * Binds the bottom_sheet_dialog layout. inflate inflates it detached, adds it to the parent when
 * asked, and passes the root to bind. bind finds the three content sections, wraps each in its own
 * binding (call to action, gift, loading), then finds the dismiss button. The first id that is
 * missing stops binding with a NullPointerException that names it. The root must be a
 * LinearLayout.
 */
package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.watchmedier.mediawatch.R;

/**
 * Holds the bottom sheet: its dismiss button and three content sections (loading, call to action,
 * gift), of which the sheet shows one at a time.
 */
public final class BottomSheetDialogBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * The section with id bottom_sheet_dialog_content is the call-to-action one; the gift section is
   * bound through ShareBinding.
   */
  @NonNull
  public final CallToActionBinding bottomSheetDialogContent;

  @NonNull
  public final ShareBinding bottomSheetDialogContentGift;

  @NonNull
  public final LoadingBinding bottomSheetDialogContentLoading;

  @NonNull
  public final Button dismissButton;

  public BottomSheetDialogBinding(@NonNull LinearLayout rootView,
      @NonNull CallToActionBinding bottomSheetDialogContent,
      @NonNull ShareBinding bottomSheetDialogContentGift,
      @NonNull LoadingBinding bottomSheetDialogContentLoading,
      @NonNull Button dismissButton) {
    this.rootView = rootView;
    this.bottomSheetDialogContent = bottomSheetDialogContent;
    this.bottomSheetDialogContentGift = bottomSheetDialogContentGift;
    this.bottomSheetDialogContentLoading = bottomSheetDialogContentLoading;
    this.dismissButton = dismissButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout root itself because attachToRoot is false; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.bottom_sheet_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetDialogBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so a missing view can be named in the error.
    int id;
    // A break from this labelled block skips the return and falls through to the error with the
    // failing id.
    missingId: {
      id = R.id.bottom_sheet_dialog_content;
      View bottomSheetDialogContent = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetDialogContent == null) {
        break missingId;
      }
      // CallToActionBinding.bind checks the section's own children and throws with that child's id
      // if one is missing.
      CallToActionBinding binding_bottomSheetDialogContent = CallToActionBinding.bind(bottomSheetDialogContent);

      id = R.id.bottom_sheet_dialog_content_gift;
      View bottomSheetDialogContentGift = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetDialogContentGift == null) {
        break missingId;
      }
      ShareBinding binding_bottomSheetDialogContentGift = ShareBinding.bind(bottomSheetDialogContentGift);

      // Lookups run in this order, so when several ids are missing only the first of them is
      // reported.
      id = R.id.bottom_sheet_dialog_content_loading;
      View bottomSheetDialogContentLoading = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetDialogContentLoading == null) {
        break missingId;
      }
      LoadingBinding binding_bottomSheetDialogContentLoading = LoadingBinding.bind(bottomSheetDialogContentLoading);

      id = R.id.dismiss_button;
      Button dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      // Casting the root to LinearLayout throws a ClassCastException if the layout root is of
      // another type.
      return new BottomSheetDialogBinding((LinearLayout) rootView, binding_bottomSheetDialogContent,
          binding_bottomSheetDialogContentGift, binding_bottomSheetDialogContentLoading,
          dismissButton);
    }
    // Turns the failing numeric id into its resource name, such as package:id/dismiss_button, for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
