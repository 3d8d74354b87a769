/*
 * Binds fragment_article_view, whose root is a CoordinatorLayout, to an error container with
 * nested call-to-action content, an inner coordinator, a fragment container, a loading indicator
 * and a recycler for article content. inflate creates the tree unattached and passes it to bind.
 * bind checks six ids in order and builds the binding only when all of them are present; otherwise
 * it throws, naming the first missing id. The constraint_empty and constraint_empty_content ids
 * also back emptyLayout and emptyContent in ArticleListBinding. Lookups are scoped to the given
 * root, so each layout resolves its own views.
 */
package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import dk.watchmedier.mediawatch.R;

public final class ArticleViewBinding implements ViewBinding {
    @NonNull
    public final CoordinatorLayout root;

    /**
     * Backed by the view with id constraint_empty.
     */
    @NonNull
    public final ConstraintLayout errorContainer;

    /**
     * Built by CallToActionBinding.bind from the view with id constraint_empty_content, which bind
     * first looks up as a plain View.
     */
    @NonNull
    public final CallToActionBinding constraintEmptyContent;

    /**
     * An inner CoordinatorLayout with id coordinator_content, a different object from root.
     */
    @NonNull
    public final CoordinatorLayout contentContainer;

    @NonNull
    public final FragmentContainerView placeholder;

    @NonNull
    public final CircularProgressIndicator progress;

    @NonNull
    public final RecyclerView content;

    public ArticleViewBinding(@NonNull CoordinatorLayout rootView,
            @NonNull ConstraintLayout errorContainer,
            @NonNull CallToActionBinding constraintEmptyContent,
            @NonNull CoordinatorLayout contentContainer,
            @NonNull FragmentContainerView placeholder,
            @NonNull CircularProgressIndicator progress,
            @NonNull RecyclerView content) {
        this.root = rootView;
        this.errorContainer = errorContainer;
        this.constraintEmptyContent = constraintEmptyContent;
        this.contentContainer = contentContainer;
        this.placeholder = placeholder;
        this.progress = progress;
        this.content = content;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return root;
    }

    @NonNull
    public static ArticleViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false and adding the view afterward keeps the layout
        // parameters derived from parent. A true flag with a null parent throws at addView.
        View root = inflater.inflate(R.layout.fragment_article_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ArticleViewBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.constraint_empty;
            ConstraintLayout errorContainer = ViewBindings.findChildViewById(rootView, id);
            if (errorContainer == null) {
                break missingId;
            }

            id = R.id.constraint_empty_content;
            View constraintEmptyContent = ViewBindings.findChildViewById(rootView, id);
            if (constraintEmptyContent == null) {
                break missingId;
            }
            // The nested binding is created right after its view is found. Any failure inside
            // CallToActionBinding.bind therefore happens before later ids such as
            // coordinator_content are checked.
            CallToActionBinding binding_emptyContent = CallToActionBinding.bind(constraintEmptyContent);

            id = R.id.coordinator_content;
            CoordinatorLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
            if (contentContainer == null) {
                break missingId;
            }

            id = R.id.placeholder_bottom;
            FragmentContainerView placeholder = ViewBindings.findChildViewById(rootView, id);
            if (placeholder == null) {
                break missingId;
            }

            id = R.id.progress_loading;
            CircularProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.rw_article_content;
            RecyclerView content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            // The cast requires the layout root to be a CoordinatorLayout.
            return new ArticleViewBinding((CoordinatorLayout) rootView, errorContainer,
                    binding_emptyContent, contentContainer, placeholder, progress, content);
        }
        // Reached only through a break, with id holding the last id tried. For example, it is
        // rw_article_content when every earlier view was found but the recycler was not.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
