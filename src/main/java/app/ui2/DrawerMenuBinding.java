/*
 * Binds fragment_drawer_menu, whose root is itself the NavigationView, so no child lookup is
 * needed and root and navigation refer to the same object. inflate creates the view unattached,
 * optionally adds it to parent, and passes it to bind.
 */
package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.navigation.NavigationView;

import dk.watchmedier.mediawatch.R;

public final class DrawerMenuBinding implements ViewBinding {
    @NonNull
    public final NavigationView root;

    @NonNull
    public final NavigationView navigation;

    public DrawerMenuBinding(@NonNull NavigationView rootView,
            @NonNull NavigationView navigation) {
        this.root = rootView;
        this.navigation = navigation;
    }

    @Override
    @NonNull
    public NavigationView getRoot() {
        return root;
    }

    @NonNull
    public static DrawerMenuBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_drawer_menu, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DrawerMenuBinding bind(@NonNull View rootView) {
        // The explicit null check gives a message naming rootView. Unlike the other bindings,
        // there is no resource id to report, because nothing is searched.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The root itself is the navigation view and is cast directly; a root of another type
        // fails with ClassCastException.
        NavigationView navigation = (NavigationView) rootView;

        return new DrawerMenuBinding((NavigationView) rootView, navigation);
    }
}
