/*
 * Binds the activity_main layout to typed fields. inflate inflates the layout detached and adds it
 * to the parent only when asked, then hands the root to bind. bind looks up each required view by
 * id in a fixed order, and turns each included layout (the added and removed pop-ups, the header
 * and the toolbar) into its own binding as soon as it is found. The first id that is not found
 * ends the lookups with a NullPointerException naming that id. The root itself must be a
 * DrawerLayout, and it fills both rootView and drawer.
 */
package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import dk.watchmedier.mediawatch.R;

/**
 * Holds the article list activity: the drawer with the menu, the app bar with the toolbar, header and
 * brand dividers, the fragment containers, the bottom navigation and the reading-list pop-ups.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * The top of the inflated layout; it is the same object as drawer.
   */
  @NonNull
  public final DrawerLayout rootView;

  @NonNull
  public final ConstraintLayout anchorView;

  @NonNull
  public final AppBarLayout appBar;

  /**
   * Included layouts are kept as their bindings rather than bare views, so their children are
   * already checked and typed.
   */
  @NonNull
  public final ArticleReadingListAddedBinding articleReadingListAddedInclude;

  @NonNull
  public final ArticleReadingListRemovedBinding articleReadingListRemovedInclude;

  @NonNull
  public final LinearLayout contentView;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final View dividerBrand;

  @NonNull
  public final View dividerBrandStatusMessage;

  @NonNull
  public final HeaderBinding header;

  /**
   * Not found by id: bind casts the layout root, so this is always the rootView instance.
   */
  @NonNull
  public final DrawerLayout drawer;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final FrameLayout mediaplayerFragmentContainer;

  @NonNull
  public final BottomNavigationView navigationBar;

  @NonNull
  public final CircularProgressIndicator progress;

  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * Only stores the references and checks nothing; bind is the path that makes sure every view
   * exists.
   */
  public ActivityMainBinding(@NonNull DrawerLayout rootView,
      @NonNull ConstraintLayout anchorView,
      @NonNull AppBarLayout appBar,
      @NonNull ArticleReadingListAddedBinding articleReadingListAddedInclude,
      @NonNull ArticleReadingListRemovedBinding articleReadingListRemovedInclude,
      @NonNull LinearLayout contentView,
      @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull View dividerBrand,
      @NonNull View dividerBrandStatusMessage,
      @NonNull HeaderBinding header,
      @NonNull DrawerLayout drawer,
      @NonNull FrameLayout fragmentContainer,
      @NonNull FrameLayout mediaplayerFragmentContainer,
      @NonNull BottomNavigationView navigationBar,
      @NonNull CircularProgressIndicator progress,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.anchorView = anchorView;
    this.appBar = appBar;
    this.articleReadingListAddedInclude = articleReadingListAddedInclude;
    this.articleReadingListRemovedInclude = articleReadingListRemovedInclude;
    this.contentView = contentView;
    this.coordinatorLayout = coordinatorLayout;
    this.dividerBrand = dividerBrand;
    this.dividerBrandStatusMessage = dividerBrandStatusMessage;
    this.header = header;
    this.drawer = drawer;
    this.fragmentContainer = fragmentContainer;
    this.mediaplayerFragmentContainer = mediaplayerFragmentContainer;
    this.navigationBar = navigationBar;
    this.progress = progress;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout is inflated without a parent and left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout root rather than the parent. When
    // attachToParent is true, parent must be non-null, because it is added to directly.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so a missing view can be named in the error.
    int id;
    // Each failed lookup breaks out of this labelled block, which skips the return and lands on
    // the error below with id still set.
    missingId: {
      id = R.id.anchor_view;
      ConstraintLayout anchorView = ViewBindings.findChildViewById(rootView, id);
      if (anchorView == null) {
        break missingId;
      }

      // The lookup order decides which id is reported when several are missing: only the first one
      // in this order is named.
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.article_reading_list_added_include;
      View articleReadingListAddedInclude = ViewBindings.findChildViewById(rootView, id);
      if (articleReadingListAddedInclude == null) {
        break missingId;
      }
      // The nested bind checks the pop-up's own children, so a missing child is reported there
      // under its own id instead.
      ArticleReadingListAddedBinding binding_articleReadingListAddedInclude = ArticleReadingListAddedBinding.bind(articleReadingListAddedInclude);

      id = R.id.article_reading_list_removed_include;
      View articleReadingListRemovedInclude = ViewBindings.findChildViewById(rootView, id);
      if (articleReadingListRemovedInclude == null) {
        break missingId;
      }
      ArticleReadingListRemovedBinding binding_articleReadingListRemovedInclude = ArticleReadingListRemovedBinding.bind(articleReadingListRemovedInclude);

      id = R.id.content_view;
      LinearLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.coordinator_layout;
      CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.divider_brand;
      View dividerBrand = ViewBindings.findChildViewById(rootView, id);
      if (dividerBrand == null) {
        break missingId;
      }

      id = R.id.divider_brand_status_message;
      View dividerBrandStatusMessage = ViewBindings.findChildViewById(rootView, id);
      if (dividerBrandStatusMessage == null) {
        break missingId;
      }

      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      HeaderBinding binding_header = HeaderBinding.bind(header);

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.mediaplayer_fragment_container;
      FrameLayout mediaplayerFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (mediaplayerFragmentContainer == null) {
        break missingId;
      }

      id = R.id.navigation_bar;
      BottomNavigationView navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      id = R.id.progress;
      CircularProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // A root that is not a DrawerLayout fails here with a ClassCastException rather than the
      // missing-view error.
      DrawerLayout drawer = (DrawerLayout) rootView;

      return new ActivityMainBinding((DrawerLayout) rootView, anchorView, appBar,
          binding_articleReadingListAddedInclude, binding_articleReadingListRemovedInclude,
          contentView, coordinatorLayout, dividerBrand, dividerBrandStatusMessage, binding_header, drawer,
          fragmentContainer, mediaplayerFragmentContainer, navigationBar, progress,
          binding_toolbar);
    }
    // Resolves the numeric id into its full resource name, in the form package:id/entry, so the
    // message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only from a break, so id always holds the lookup that came back null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
