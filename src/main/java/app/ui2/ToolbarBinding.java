/*
 * Binds a MaterialToolbar root to two logo images and an AppCompat SearchView, and exposes the
 * root a second time as toolbar. bind finds iv_toolbar_jplocal_logo, iv_toolbar_logo and search in
 * that order. It throws a NullPointerException that names the first id not found.
 */
package app.ui2;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import dk.watchmedier.mediawatch.R;

public final class ToolbarBinding implements ViewBinding {
    @NonNull
    public final MaterialToolbar root;

    @NonNull
    public final ImageView jplocalLogo;

    @NonNull
    public final ImageView logo;

    @NonNull
    public final SearchView searchView;

    /**
     * The same object as root, taken by casting rather than by lookup.
     */
    @NonNull
    public final MaterialToolbar toolbar;

    public ToolbarBinding(@NonNull MaterialToolbar rootView,
            @NonNull ImageView jplocalLogo,
            @NonNull ImageView logo,
            @NonNull SearchView searchView,
            @NonNull MaterialToolbar toolbar) {
        this.root = rootView;
        this.jplocalLogo = jplocalLogo;
        this.logo = logo;
        this.searchView = searchView;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public MaterialToolbar getRoot() {
        return root;
    }

    @NonNull
    public static ToolbarBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.iv_toolbar_jplocal_logo;
            ImageView jplocalLogo = ViewBindings.findChildViewById(rootView, id);
            if (jplocalLogo == null) {
                break missingId;
            }

            id = R.id.iv_toolbar_logo;
            ImageView logo = ViewBindings.findChildViewById(rootView, id);
            if (logo == null) {
                break missingId;
            }

            id = R.id.search;
            // The view under search must be the AppCompat SearchView or a subclass, not the
            // framework one, or the assignment fails with ClassCastException.
            SearchView searchView = ViewBindings.findChildViewById(rootView, id);
            if (searchView == null) {
                break missingId;
            }

            // The root is cast rather than searched because findChildViewById only looks at
            // descendants; a root of another type fails here with ClassCastException.
            MaterialToolbar toolbar = (MaterialToolbar) rootView;

            return new ToolbarBinding((MaterialToolbar) rootView, jplocalLogo, logo,
                    searchView, toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
