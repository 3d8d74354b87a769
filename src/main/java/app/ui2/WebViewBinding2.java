/*
 * Holds typed references into a ConstraintLayout root with three ConstraintLayout containers, each
 * holding a text view, plus two buttons, a circular progress indicator and two Guideline helpers.
 * bind is the only factory here. It looks up eleven children by id in a fixed order and either
 * returns a fully populated binding or throws a NullPointerException naming the first id with no
 * view. The caller supplies a tree created elsewhere, and fields are never resolved again, so a
 * changed layout needs a new bind.
 */
package app.ui2;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import dk.watchmedier.mediawatch.R;

public final class WebViewBinding2 implements ViewBinding {
  public final ConstraintLayout rootView;

  /**
   * The Button casts are exact; a view of an unrelated type under btn_consent or btn_retry throws
   * ClassCastException instead of the missing-view error.
   */
  public final Button btnConsent;

  public final Button btnRetry;

  /**
   * The ids are constraintlayout_webview_consent, constraintlayout_webview_error and
   * constraintlayout_webview_loading; match by id rather than field name when editing the layout.
   */
  public final ConstraintLayout constraintlayoutWebviewConsent;

  public final ConstraintLayout constraintlayoutWebviewError;

  public final ConstraintLayout constraintlayoutWebviewLoading;

  /**
   * Guidelines only position other children, yet bind requires both of them.
   */
  public final Guideline guideline2;

  public final Guideline guideline3;

  public final CircularProgressIndicator progressLoading;

  /**
   * The text view ids keep a capital V, as in textView_webview_consent, unlike the field names.
   */
  public final TextView textViewWebviewConsent;

  public final TextView textViewWebviewError;

  public final TextView textViewWebviewLoading;

  /**
   * Arguments are stored without checks; only bind ensures that none is null.
   */
  public WebViewBinding2(ConstraintLayout rootView, Button btnConsent,
      Button btnRetry, ConstraintLayout constraintlayoutWebviewConsent,
      ConstraintLayout constraintlayoutWebviewError,
      ConstraintLayout constraintlayoutWebviewLoading, Guideline guideline2,
      Guideline guideline3, CircularProgressIndicator progressLoading,
      TextView textViewWebviewConsent, TextView textViewWebviewError,
      TextView textViewWebviewLoading) {
    this.rootView = rootView;
    this.btnConsent = btnConsent;
    this.btnRetry = btnRetry;
    this.constraintlayoutWebviewConsent = constraintlayoutWebviewConsent;
    this.constraintlayoutWebviewError = constraintlayoutWebviewError;
    this.constraintlayoutWebviewLoading = constraintlayoutWebviewLoading;
    this.guideline2 = guideline2;
    this.guideline3 = guideline3;
    this.progressLoading = progressLoading;
    this.textViewWebviewConsent = textViewWebviewConsent;
    this.textViewWebviewError = textViewWebviewError;
    this.textViewWebviewLoading = textViewWebviewLoading;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * If btn_retry and progress_loading are both missing, the message names btn_retry, since it is
   * looked up second and progress_loading eighth.
   */
  public static WebViewBinding2 bind(View rootView) {
    // Each lookup leaves its id set when breaking out, so the error names the missing view.
    int id;
    missingId: {
      id = R.id.btn_consent;
      Button btnConsent = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnConsent == null) {
        break missingId;
      }

      id = R.id.btn_retry;
      Button btnRetry = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.constraintlayout_webview_consent;
      ConstraintLayout constraintlayoutWebviewConsent = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (constraintlayoutWebviewConsent == null) {
        break missingId;
      }

      id = R.id.constraintlayout_webview_error;
      ConstraintLayout constraintlayoutWebviewError = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (constraintlayoutWebviewError == null) {
        break missingId;
      }

      id = R.id.constraintlayout_webview_loading;
      ConstraintLayout constraintlayoutWebviewLoading = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (constraintlayoutWebviewLoading == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.guideline3;
      Guideline guideline3 = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guideline3 == null) {
        break missingId;
      }

      id = R.id.progress_loading;
      CircularProgressIndicator progressLoading = (CircularProgressIndicator) ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      id = R.id.textView_webview_consent;
      TextView textViewWebviewConsent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textViewWebviewConsent == null) {
        break missingId;
      }

      id = R.id.textView_webview_error;
      TextView textViewWebviewError = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textViewWebviewError == null) {
        break missingId;
      }

      id = R.id.textView_webview_loading;
      TextView textViewWebviewLoading = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textViewWebviewLoading == null) {
        break missingId;
      }

      // The root cast runs only after all eleven lookups succeed.
      return new WebViewBinding2((ConstraintLayout) rootView, btnConsent, btnRetry,
          constraintlayoutWebviewConsent, constraintlayoutWebviewError, constraintlayoutWebviewLoading,
          guideline2, guideline3, progressLoading, textViewWebviewConsent, textViewWebviewError,
          textViewWebviewLoading);
    }
    // The exception carries only this one name; other missing ids stay unreported until this one
    // is present.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
