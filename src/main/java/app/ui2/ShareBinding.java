/*
 * Gives typed access to a share panel: a ConstraintLayout root with four buttons for clipboard,
 * email, messenger and SMS, a divider, the LinearLayout holding the buttons, and title and
 * description text. bind resolves eight descendants in a fixed order, stopping at the first
 * missing one with a NullPointerException that names its id. It casts the root only after all
 * succeed. The binding wires no click handlers; callers attach them through the button fields.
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

public final class ShareBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton clipboardButton;

  @NonNull
  public final MaterialButton emailButton;

  @NonNull
  public final MaterialButton messengerButton;

  @NonNull
  public final MaterialButton smsButton;

  /**
   * Plain View, so the divider can be of any view type as long as it has id divider.
   */
  @NonNull
  public final View divider;

  /**
   * Found by id ll_buttons. The buttons are searched from the root, not from this layout, so they
   * need not be its children.
   */
  @NonNull
  public final LinearLayout buttonsLayout;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView title;

  public ShareBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton clipboardButton, @NonNull MaterialButton emailButton,
      @NonNull MaterialButton messengerButton, @NonNull MaterialButton smsButton,
      @NonNull View divider, @NonNull LinearLayout buttonsLayout, @NonNull TextView description,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.clipboardButton = clipboardButton;
    this.emailButton = emailButton;
    this.messengerButton = messengerButton;
    this.smsButton = smsButton;
    this.divider = divider;
    this.buttonsLayout = buttonsLayout;
    this.description = description;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShareBinding bind(@NonNull View rootView) {
    // The first child view that is not found breaks out with its id.
    int id;
    // Button lookups come first, so a layout missing both a button and a text view reports the
    // button.
    missingId: {
      id = R.id.button_clip_board;
      MaterialButton clipboardButton = ViewBindings.findChildViewById(rootView, id);
      if (clipboardButton == null) {
        break missingId;
      }

      id = R.id.button_email;
      MaterialButton emailButton = ViewBindings.findChildViewById(rootView, id);
      if (emailButton == null) {
        break missingId;
      }

      id = R.id.button_messenger;
      MaterialButton messengerButton = ViewBindings.findChildViewById(rootView, id);
      if (messengerButton == null) {
        break missingId;
      }

      id = R.id.button_sms;
      MaterialButton smsButton = ViewBindings.findChildViewById(rootView, id);
      if (smsButton == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.ll_buttons;
      LinearLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned non-null views.
      return new ShareBinding((ConstraintLayout) rootView, clipboardButton, emailButton,
          messengerButton, smsButton, divider, buttonsLayout, description, title);
    }
    // Example: if button_messenger is missing, the clipboard and email lookups pass, id stays at
    // button_messenger, and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
