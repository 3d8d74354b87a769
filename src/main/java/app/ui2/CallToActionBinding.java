/*
 * Gives typed access to a call-to-action panel: a ConstraintLayout root with a main button, an
 * extra button, the layout holding the extra items, and three text views. bind looks up the six
 * children in a fixed order and stops at the first absent one, throwing a NullPointerException
 * that names it. Only when all six are found does it cast the root and construct the binding. All
 * fields are final and set once, so a binding stays tied to the view tree it was made from.
 */
package app.ui2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;

import dk.watchmedier.mediawatch.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CallToActionBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton callToActionButton;

  @NonNull
  public final MaterialButton extraButton;

  /**
   * Container found by id ll_extra. This code does not fix how it nests relative to extraButton
   * and extraText, only that all are descendants of the root.
   */
  @NonNull
  public final LinearLayout llExtra;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView extraText;

  @NonNull
  public final TextView title;

  public CallToActionBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton callToActionButton, @NonNull MaterialButton extraButton,
      @NonNull LinearLayout llExtra, @NonNull TextView description,
      @NonNull TextView extraText, @NonNull TextView title) {
    this.rootView = rootView;
    this.callToActionButton = callToActionButton;
    this.extraButton = extraButton;
    this.llExtra = llExtra;
    this.description = description;
    this.extraText = extraText;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallToActionBinding bind(@NonNull View rootView) {
    // The first child view that is not found breaks out with its id.
    int id;
    // Lookups run in declaration order, so when several ids are missing only the first, starting
    // with button_call_to_action, is reported.
    missingId: {
      id = R.id.button_call_to_action;
      MaterialButton callToActionButton = ViewBindings.findChildViewById(rootView, id);
      if (callToActionButton == null) {
        break missingId;
      }

      id = R.id.button_extra;
      MaterialButton extraButton = ViewBindings.findChildViewById(rootView, id);
      if (extraButton == null) {
        break missingId;
      }

      id = R.id.ll_extra;
      LinearLayout llExtra = ViewBindings.findChildViewById(rootView, id);
      if (llExtra == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.tv_extra;
      TextView extraText = ViewBindings.findChildViewById(rootView, id);
      if (extraText == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root cast happens last here, so a wrong root type surfaces only after every child
      // lookup has succeeded.
      return new CallToActionBinding((ConstraintLayout) rootView, callToActionButton, extraButton,
          llExtra, description, extraText, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
