/*
 * Binds a ConstraintLayout root to a single title text view found by id tv_title. bind throws a
 * NullPointerException naming tv_title if it is absent, and a ClassCastException if the root is
 * not a ConstraintLayout.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.watchmedier.mediawatch.R;

public final class TitleViewBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final TextView title;

    public TitleViewBinding(@NonNull ConstraintLayout rootView, @NonNull TextView title) {
        this.root = rootView;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static TitleViewBinding bind(@NonNull View rootView) {
        int id;
        // Even with a single lookup, the labeled block routes the missing case to the shared error
        // message below.
        missingId: {
            id = R.id.tv_title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new TitleViewBinding((ConstraintLayout) rootView, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
