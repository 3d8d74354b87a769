/*
 * Binds a ConstraintLayout root to an icon and a text label, found by iv_reading_list_control and
 * tv_reading_list_control in that order. bind either returns the binding or throws a
 * NullPointerException naming the first id with no matching view. There is no inflate, so the root
 * comes from the caller.
 */
package app.ui2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.watchmedier.mediawatch.R;

public final class ReadingListControlBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView label;

    public ReadingListControlBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView icon,
            @NonNull TextView label) {
        this.root = rootView;
        this.icon = icon;
        this.label = label;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ReadingListControlBinding bind(@NonNull View rootView) {
        int id;
        // If the icon is found but the label is not, break leaves id at tv_reading_list_control,
        // which is what the exception reports.
        missingId: {
            id = R.id.iv_reading_list_control;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.tv_reading_list_control;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            // The cast requires the root to be a ConstraintLayout.
            return new ReadingListControlBinding((ConstraintLayout) rootView, icon, label);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
