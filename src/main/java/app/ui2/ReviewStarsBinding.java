/*
 * Binds a LinearLayout root to six star images, a nested star layout and a text view. bind
 * resolves img_star_1 through img_star_6, then ll_review_stars and tv_text, strictly in that
 * order. It builds the binding only when all eight views are present. Any missing id stops the
 * chain and is reported by name in a NullPointerException. The binding only holds the views; it
 * sets no images or text on them.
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

public final class ReviewStarsBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;

    /**
     * star1 through star6 map one-to-one to img_star_1 through img_star_6, each field taking the
     * id with the same number.
     */
    @NonNull
    public final ImageView star1;

    @NonNull
    public final ImageView star2;

    @NonNull
    public final ImageView star3;

    @NonNull
    public final ImageView star4;

    @NonNull
    public final ImageView star5;

    @NonNull
    public final ImageView star6;

    /**
     * Backed by ll_review_stars, a LinearLayout inside the root rather than the root itself.
     */
    @NonNull
    public final LinearLayout starsLayout;

    @NonNull
    public final TextView text;

    public ReviewStarsBinding(@NonNull LinearLayout rootView, @NonNull ImageView star1,
            @NonNull ImageView star2,
            @NonNull ImageView star3, @NonNull ImageView star4, @NonNull ImageView star5,
            @NonNull ImageView star6,
            @NonNull LinearLayout starsLayout, @NonNull TextView text) {
        this.root = rootView;
        this.star1 = star1;
        this.star2 = star2;
        this.star3 = star3;
        this.star4 = star4;
        this.star5 = star5;
        this.star6 = star6;
        this.starsLayout = starsLayout;
        this.text = text;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ReviewStarsBinding bind(@NonNull View rootView) {
        int id;
        // With five stars present and img_star_6 absent, the sixth lookup returns null and break
        // exits with id equal to R.id.img_star_6. ll_review_stars and tv_text are then never
        // searched.
        missingId: {
            id = R.id.img_star_1;
            ImageView star1 = ViewBindings.findChildViewById(rootView, id);
            if (star1 == null) {
                break missingId;
            }

            id = R.id.img_star_2;
            ImageView star2 = ViewBindings.findChildViewById(rootView, id);
            if (star2 == null) {
                break missingId;
            }

            id = R.id.img_star_3;
            ImageView star3 = ViewBindings.findChildViewById(rootView, id);
            if (star3 == null) {
                break missingId;
            }

            id = R.id.img_star_4;
            ImageView star4 = ViewBindings.findChildViewById(rootView, id);
            if (star4 == null) {
                break missingId;
            }

            id = R.id.img_star_5;
            ImageView star5 = ViewBindings.findChildViewById(rootView, id);
            if (star5 == null) {
                break missingId;
            }

            id = R.id.img_star_6;
            ImageView star6 = ViewBindings.findChildViewById(rootView, id);
            if (star6 == null) {
                break missingId;
            }

            id = R.id.ll_review_stars;
            LinearLayout starsLayout = ViewBindings.findChildViewById(rootView, id);
            if (starsLayout == null) {
                break missingId;
            }

            // tv_text is also used by ArticleRowBinding; the lookup is limited to this root, so
            // only this layout's view is found.
            id = R.id.tv_text;
            TextView text = ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }

            // The cast requires the root to be a LinearLayout; it runs only after all eight
            // lookups have succeeded.
            return new ReviewStarsBinding((LinearLayout) rootView, star1, star2, star3, star4, star5,
                    star6, starsLayout, text);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
