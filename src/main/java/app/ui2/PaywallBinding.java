/*
 * Holds typed references into a ConstraintLayout root containing a login button, a loading
 * container, a divider, a second container and a text view. inflate creates the tree from its
 * layout resource and delegates to bind. bind finds each child by id in order and throws a
 * NullPointerException naming the first one missing.
 */
package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.watchmedier.mediawatch.R;

public final class PaywallBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public final Button btnLogin;

  public final ConstraintLayout constraintLayoutAccessLoading;

  /**
   * Found under divider5; kept as a plain View, so no particular type is required.
   */
  public final View divider;

  /**
   * Kept as a plain View, so any view type under layout_access_ready is accepted.
   */
  public final View layoutAccessReady;

  public final TextView textView;

  public PaywallBinding(ConstraintLayout rootView, Button btnLogin,
      ConstraintLayout constraintLayoutAccessLoading, View divider,
      View layoutAccessReady, TextView textView) {
    this.rootView = rootView;
    this.btnLogin = btnLogin;
    this.constraintLayoutAccessLoading = constraintLayoutAccessLoading;
    this.divider = divider;
    this.layoutAccessReady = layoutAccessReady;
    this.textView = textView;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false, since parent.addView dereferences it
   * otherwise. Because the layout is inflated unattached and added afterwards, the returned root
   * is always the inflated view itself, whichever flag is given.
   */
  public static PaywallBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_paywall, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PaywallBinding bind(View rootView) {
    // Each lookup leaves its id set when breaking out, so the error names the missing view.
    int id;
    // With both btn_login and textView missing, the message names btn_login, because it is looked
    // up first.
    missingId: {
      id = R.id.btn_login;
      Button btnLogin = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.constraintlayout_access_loading;
      ConstraintLayout constraintLayoutAccessLoading = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutAccessLoading == null) {
        break missingId;
      }

      id = R.id.divider5;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.layout_access_ready;
      View layoutAccessReady = ViewBindings.findChildViewById(rootView, id);
      if (layoutAccessReady == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The root is cast last, after every lookup has succeeded, so a root of the wrong type
      // throws ClassCastException only here.
      return new PaywallBinding((ConstraintLayout) rootView, btnLogin, constraintLayoutAccessLoading,
          divider, layoutAccessReady, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
