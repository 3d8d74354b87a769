/*
 * Binds a service page screen: a scroll view with text, a progress indicator, and an empty-state
 * container whose content is an included call-to-action layout. inflate creates the page and
 * passes its root to bind. bind finds each child by id, turns the included view into a
 * CallToActionBinding, and throws a NullPointerException naming the first missing id. A failure
 * inside the included layout is reported by CallToActionBinding.bind instead.
 */
package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import dk.watchmedier.mediawatch.R;

public final class ServicePageBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintEmpty;

  /**
   * Nested binding for the included content; views inside it are reached through this object.
   */
  @NonNull
  public final CallToActionBinding constraintEmptyContent;

  @NonNull
  public final CircularProgressIndicator progress;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView textView;

  public ServicePageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintEmpty,
      @NonNull CallToActionBinding constraintEmptyContent,
      @NonNull CircularProgressIndicator progress, @NonNull ScrollView scrollView,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.constraintEmpty = constraintEmpty;
    this.constraintEmptyContent = constraintEmptyContent;
    this.progress = progress;
    this.scrollView = scrollView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServicePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the page root rather than parent, because attachToRoot is false.
    View root = inflater.inflate(R.layout.fragment_service_page, parent, false);
    // When this is true, parent must be non-null even though the parameter allows null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServicePageBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so a missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.constraint_empty;
      ConstraintLayout constraintEmpty = ViewBindings.findChildViewById(rootView, id);
      if (constraintEmpty == null) {
        break missingId;
      }

      id = R.id.constraint_empty_content;
      View constraintEmptyContent = ViewBindings.findChildViewById(rootView, id);
      if (constraintEmptyContent == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so a problem in the included layout is reported even if
      // the progress, scroll or text views are also absent.
      CallToActionBinding binding_constraintEmptyContent = CallToActionBinding.bind(constraintEmptyContent);

      // The field progress comes from id progressBar; ids and field names also differ for the
      // scroll view and text view below.
      id = R.id.progressBar;
      CircularProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.scrollview_service_page;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.textview_service_page;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // All five children have been found; the cast of the root to ConstraintLayout is the last
      // check.
      return new ServicePageBinding((ConstraintLayout) rootView, constraintEmpty,
          binding_constraintEmptyContent, progress, scrollView, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
