/*
 * Binds a LinearLayout root to a divider, an inner linear layout and a title text view. bind finds
 * divider4 and lin_related_articles, takes the root itself as container, then finds textView4. A
 * missing id ends in a NullPointerException that names it.
 */
package app.ui2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.watchmedier.mediawatch.R;

public final class RelatedArticlesBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;

    /**
     * Typed as a plain View, so any view class under divider4 satisfies the lookup.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final LinearLayout relatedArticles;

    /**
     * The same object as root, taken by casting rather than by lookup.
     */
    @NonNull
    public final LinearLayout container;

    @NonNull
    public final TextView title;

    public RelatedArticlesBinding(@NonNull LinearLayout rootView, @NonNull View divider,
            @NonNull LinearLayout relatedArticles,
            @NonNull LinearLayout container, @NonNull TextView title) {
        this.root = rootView;
        this.divider = divider;
        this.relatedArticles = relatedArticles;
        this.container = container;
        this.title = title;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static RelatedArticlesBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.divider4;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.lin_related_articles;
            LinearLayout relatedArticles = ViewBindings.findChildViewById(rootView, id);
            if (relatedArticles == null) {
                break missingId;
            }

            // No lookup is made for container because it is the root, which findChildViewById
            // would not search. The cast fails with ClassCastException if the root is not a
            // LinearLayout, and it runs before textView4 is checked.
            LinearLayout container = (LinearLayout) rootView;

            // textView4 also appears in DebugContentBinding; the search is limited to this root,
            // so only this layout's view is found.
            id = R.id.textView4;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new RelatedArticlesBinding((LinearLayout) rootView, divider, relatedArticles,
                    container, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
