/*
 * Binds a row whose root is a LinearLayout to its image and two text views, found by id in the
 * order image, source, text. There is no inflate method, so callers inflate the row elsewhere and
 * pass its root to bind. A missing child ends in a NullPointerException naming the first id not
 * found, and a root that is not a LinearLayout fails the cast.
 */
package app.ui2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.watchmedier.mediawatch.R;

public final class ArticleRowBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final ImageView image;

    @NonNull
    public final TextView source;

    @NonNull
    public final TextView text;

    public ArticleRowBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView image,
            @NonNull TextView source,
            @NonNull TextView text) {
        this.root = rootView;
        this.image = image;
        this.source = source;
        this.text = text;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ArticleRowBinding bind(@NonNull View rootView) {
        int id;
        // id is reassigned before each lookup, so the break leaves it at the lookup that returned
        // null. If tv_source is missing, for instance, tv_source is reported and tv_text is never
        // searched.
        missingId: {
            id = R.id.imageView;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = R.id.tv_source;
            TextView source = ViewBindings.findChildViewById(rootView, id);
            if (source == null) {
                break missingId;
            }

            id = R.id.tv_text;
            TextView text = ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }

            return new ArticleRowBinding((LinearLayout) rootView, image, source, text);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
