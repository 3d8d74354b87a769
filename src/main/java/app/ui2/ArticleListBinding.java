/*
 * Holds typed references to the views of the fragment_article_list layout: a recycler list, an
 * empty-state layout with nested call-to-action content, a progress indicator and a swipe-refresh
 * container. inflate builds the view tree detached, optionally adds it to a parent, and hands it
 * to bind. bind looks up each required child by id in a fixed order. It either builds the binding
 * or throws, naming the first id it could not find. Every field is final and set once in the
 * constructor.
 */
package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import dk.watchmedier.mediawatch.R;

public final class ArticleListBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final RecyclerView articleList;

    @NonNull
    public final ConstraintLayout emptyLayout;

    /**
     * Nested binding built by CallToActionBinding.bind from the view with id
     * constraint_empty_content, rather than stored as a raw view.
     */
    @NonNull
    public final CallToActionBinding emptyContent;

    @NonNull
    public final CircularProgressIndicator progress;

    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    public ArticleListBinding(@NonNull ConstraintLayout rootView,
            @NonNull RecyclerView articleList,
            @NonNull ConstraintLayout emptyLayout,
            @NonNull CallToActionBinding emptyContent,
            @NonNull CircularProgressIndicator progress,
            @NonNull SwipeRefreshLayout swipeRefresh) {
        this.root = rootView;
        this.articleList = articleList;
        this.emptyLayout = emptyLayout;
        this.emptyContent = emptyContent;
        this.progress = progress;
        this.swipeRefresh = swipeRefresh;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ArticleListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToParent false lets the inflater take layout parameters from
        // parent without attaching the view, so the root is added at most once, by the step below.
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // directly.
        View root = inflater.inflate(R.layout.fragment_article_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ArticleListBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block lets every failed lookup leave with break while id still holds the id
        // being searched for. For example, if the recycler is found but constraint_empty is not,
        // id equals R.id.constraint_empty when control reaches the exception below.
        missingId: {
            id = R.id.articleListRecyclerView;
            // findChildViewById searches only the root's descendants, so the root's own id never
            // matches here.
            RecyclerView articleList = ViewBindings.findChildViewById(rootView, id);
            if (articleList == null) {
                break missingId;
            }

            id = R.id.constraint_empty;
            ConstraintLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
            if (emptyLayout == null) {
                break missingId;
            }

            id = R.id.constraint_empty_content;
            View emptyContent = ViewBindings.findChildViewById(rootView, id);
            if (emptyContent == null) {
                break missingId;
            }
            CallToActionBinding binding_emptyContent = CallToActionBinding.bind(emptyContent);

            id = R.id.progressBar;
            CircularProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.swipeContainer;
            SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
            if (swipeRefresh == null) {
                break missingId;
            }

            // The cast requires the inflated root to be a ConstraintLayout; any other root type
            // fails with ClassCastException.
            return new ArticleListBinding((ConstraintLayout) rootView, articleList, emptyLayout,
                    binding_emptyContent, progress, swipeRefresh);
        }
        // getResourceName turns the numeric id into its full "package:type/name" string, so the
        // message names the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
