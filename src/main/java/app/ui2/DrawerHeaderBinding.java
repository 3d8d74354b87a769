/*
 * Binds a drawer header whose root is a LinearLayoutCompat to three image buttons, three text
 * views and a nested LinearLayoutCompat. Only bind is provided, so the header is inflated
 * elsewhere and its root passed in. bind looks up seven ids in order, from debugBtn to
 * settingsBtn, and throws a NullPointerException naming the first one it cannot find. The ids mix
 * camel-case names such as debugBtn with names prefixed drawer_header_.
 */
package app.ui2;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.watchmedier.mediawatch.R;

public final class DrawerHeaderBinding implements ViewBinding {
    @NonNull
    public final LinearLayoutCompat root;

    /**
     * Backed by debugBtn; searchButton and settingsButton follow the same pattern with searchBtn
     * and settingsBtn.
     */
    @NonNull
    public final ImageButton debugButton;

    /**
     * Backed by drawer_header_ip_access.
     */
    @NonNull
    public final TextView ipAccess;

    @NonNull
    public final TextView name;

    /**
     * A nested LinearLayoutCompat with id drawer_header_name_layout, a different object from root.
     * bind looks it up after the name text view.
     */
    @NonNull
    public final LinearLayoutCompat nameLayout;

    /**
     * Backed by drawer_header_text.
     */
    @NonNull
    public final TextView headerText;

    @NonNull
    public final ImageButton searchButton;

    @NonNull
    public final ImageButton settingsButton;

    public DrawerHeaderBinding(@NonNull LinearLayoutCompat rootView,
            @NonNull ImageButton debugButton, @NonNull TextView ipAccess, @NonNull TextView name,
            @NonNull LinearLayoutCompat nameLayout, @NonNull TextView headerText,
            @NonNull ImageButton searchButton, @NonNull ImageButton settingsButton) {
        this.root = rootView;
        this.debugButton = debugButton;
        this.ipAccess = ipAccess;
        this.name = name;
        this.nameLayout = nameLayout;
        this.headerText = headerText;
        this.searchButton = searchButton;
        this.settingsButton = settingsButton;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return root;
    }

    @NonNull
    public static DrawerHeaderBinding bind(@NonNull View rootView) {
        int id;
        // A break from any failed lookup leaves id at the id just tried. If drawer_header_name is
        // missing, for instance, the exception reports that id, and drawer_header_name_layout,
        // drawer_header_text and the two remaining buttons are never searched.
        missingId: {
            id = R.id.debugBtn;
            ImageButton debugButton = ViewBindings.findChildViewById(rootView, id);
            if (debugButton == null) {
                break missingId;
            }

            id = R.id.drawer_header_ip_access;
            TextView ipAccess = ViewBindings.findChildViewById(rootView, id);
            if (ipAccess == null) {
                break missingId;
            }

            id = R.id.drawer_header_name;
            TextView name = ViewBindings.findChildViewById(rootView, id);
            if (name == null) {
                break missingId;
            }

            id = R.id.drawer_header_name_layout;
            LinearLayoutCompat nameLayout = ViewBindings.findChildViewById(rootView, id);
            if (nameLayout == null) {
                break missingId;
            }

            id = R.id.drawer_header_text;
            TextView headerText = ViewBindings.findChildViewById(rootView, id);
            if (headerText == null) {
                break missingId;
            }

            id = R.id.searchBtn;
            ImageButton searchButton = ViewBindings.findChildViewById(rootView, id);
            if (searchButton == null) {
                break missingId;
            }

            id = R.id.settingsBtn;
            ImageButton settingsButton = ViewBindings.findChildViewById(rootView, id);
            if (settingsButton == null) {
                break missingId;
            }

            // The cast requires the header root to be a LinearLayoutCompat; a plain LinearLayout
            // root would fail with ClassCastException.
            return new DrawerHeaderBinding((LinearLayoutCompat) rootView, debugButton, ipAccess,
                    name, nameLayout, headerText, searchButton, settingsButton);
        }
        // getResourceName converts the numeric id into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
