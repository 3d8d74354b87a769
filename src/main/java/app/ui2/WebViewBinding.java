/*
 * Wraps a layout whose root is itself the web view, exposing it as both rootView and webView.
 * inflate creates it from the layout resource and passes it to bind, which only checks and casts
 * the root.
 */
package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import dk.jp.android.utils.JPWebView;
import dk.watchmedier.mediawatch.R;

import androidx.viewbinding.ViewBinding;

public final class WebViewBinding implements ViewBinding {
  @NonNull
  public final JPWebView rootView;

  @NonNull
  public final JPWebView webView;

  public WebViewBinding(@NonNull JPWebView rootView, @NonNull JPWebView webView) {
    this.rootView = rootView;
    this.webView = webView;
  }

  @Override
  @NonNull
  public JPWebView getRoot() {
    return rootView;
  }

  @NonNull
  public static WebViewBinding bind(@NonNull View rootView) {
    // A null cast would succeed, so without this check the binding would hold nulls.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    JPWebView webView = (JPWebView) rootView;

    return new WebViewBinding(webView, webView);
  }

  @NonNull
  public static WebViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but false lets the parent supply layout params without adding the
    // view, so bind receives the new root rather than the parent.
    View root = inflater.inflate(R.layout.view_jpwebview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
