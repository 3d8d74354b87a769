/*
 * Binds fragment_content_debug, a layout with a ScrollView root, to twenty-one child views:
 * buttons, a text input, check boxes, spinners, a material switch and text views. inflate creates
 * the tree unattached, optionally adds it to the parent, and calls bind. bind resolves each id in
 * a fixed sequence from app_language to tv_consent_information. The first id that yields no view
 * stops the sequence and is reported in a NullPointerException, so later ids are never checked.
 * The binding is built only when all twenty-one views are found, and its fields hold the views
 * exactly as found.
 */
package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;

import dk.watchmedier.mediawatch.R;

public final class DebugContentBinding implements ViewBinding {
    @NonNull
    public final ScrollView root;

    /**
     * Backed by the view with id app_language.
     */
    @NonNull
    public final TextView appLanguage;

    /**
     * This field and the next seven Button fields map, in the same order, to btn_app_info,
     * btn_clear_app_data, btn_consent_box, btn_consent_information, btn_dev_settings,
     * btn_snowplow, btn_test_article and btn_user_info.
     */
    @NonNull
    public final Button appInfoButton;

    @NonNull
    public final Button clearAppDataButton;

    @NonNull
    public final Button consentBoxButton;

    @NonNull
    public final Button consentInformationButton;

    @NonNull
    public final Button devSettingsButton;

    @NonNull
    public final Button snowplowButton;

    @NonNull
    public final Button testArticleButton;

    @NonNull
    public final Button userInfoButton;

    /**
     * Backed by et_article_id. It is typed as EditText, so the view in the layout must be an
     * EditText or a subclass, or the lookup assignment fails with ClassCastException.
     */
    @NonNull
    public final EditText articleIdInput;

    /**
     * grantAccess and grantAccessLight are separate check boxes with ids grant_access and
     * grant_access_light, and each is found independently.
     */
    @NonNull
    public final CheckBox grantAccess;

    @NonNull
    public final CheckBox grantAccessLight;

    /**
     * Backed by sp_mocked_consent_state; its login counterpart below uses sp_mocked_login_state.
     */
    @NonNull
    public final Spinner mockedConsentSpinner;

    @NonNull
    public final Spinner mockedLoginSpinner;

    /**
     * Backed by sw_color_debug. The view must be a SwitchMaterial or a subclass, since the generic
     * lookup result is cast to the declared type on assignment.
     */
    @NonNull
    public final SwitchMaterial colorDebugSwitch;

    /**
     * The four numbered fields keep their ids as they stand: textView2, textView3, textView4 and
     * textView8. textView4 is also the id RelatedArticlesBinding uses for its title, but each
     * binding searches only its own root.
     */
    @NonNull
    public final TextView textView2;

    @NonNull
    public final TextView textView3;

    @NonNull
    public final TextView textView4;

    @NonNull
    public final TextView textView8;

    /**
     * Backed by tv_build_info.
     */
    @NonNull
    public final TextView buildInfo;

    /**
     * Backed by tv_consent_information, which is distinct from consentInformationButton and its id
     * btn_consent_information.
     */
    @NonNull
    public final TextView consentInformation;

    /**
     * Parameter order, after the root, matches the lookup order in bind. Swapping two arguments of
     * the same type, such as two Buttons, would still compile but bind fields to the wrong views.
     */
    public DebugContentBinding(@NonNull ScrollView rootView, @NonNull TextView appLanguage,
            @NonNull Button appInfoButton,
            @NonNull Button clearAppDataButton, @NonNull Button consentBoxButton,
            @NonNull Button consentInformationButton,
            @NonNull Button devSettingsButton, @NonNull Button snowplowButton,
            @NonNull Button testArticleButton,
            @NonNull Button userInfoButton, @NonNull EditText articleIdInput,
            @NonNull CheckBox grantAccess,
            @NonNull CheckBox grantAccessLight, @NonNull Spinner mockedConsentSpinner,
            @NonNull Spinner mockedLoginSpinner, @NonNull SwitchMaterial colorDebugSwitch,
            @NonNull TextView textView2, @NonNull TextView textView3, @NonNull TextView textView4,
            @NonNull TextView textView8, @NonNull TextView buildInfo,
            @NonNull TextView consentInformation) {
        this.root = rootView;
        this.appLanguage = appLanguage;
        this.appInfoButton = appInfoButton;
        this.clearAppDataButton = clearAppDataButton;
        this.consentBoxButton = consentBoxButton;
        this.consentInformationButton = consentInformationButton;
        this.devSettingsButton = devSettingsButton;
        this.snowplowButton = snowplowButton;
        this.testArticleButton = testArticleButton;
        this.userInfoButton = userInfoButton;
        this.articleIdInput = articleIdInput;
        this.grantAccess = grantAccess;
        this.grantAccessLight = grantAccessLight;
        this.mockedConsentSpinner = mockedConsentSpinner;
        this.mockedLoginSpinner = mockedLoginSpinner;
        this.colorDebugSwitch = colorDebugSwitch;
        this.textView2 = textView2;
        this.textView3 = textView3;
        this.textView4 = textView4;
        this.textView8 = textView8;
        this.buildInfo = buildInfo;
        this.consentInformation = consentInformation;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return root;
    }

    @NonNull
    public static DebugContentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated with attachToParent false so the parent supplies only layout
        // parameters; the optional addView below does the attaching. A true flag requires a
        // non-null parent.
        View root = inflater.inflate(R.layout.fragment_content_debug, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DebugContentBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this block with id still set to the id just tried. For
        // example, if every view up to grant_access is found but grant_access_light is missing, id
        // equals R.id.grant_access_light. The spinners, the switch and the text views after it are
        // then never searched.
        missingId: {
            id = R.id.app_language;
            // findChildViewById searches the root's descendants only, so none of these ids can
            // match the ScrollView itself.
            TextView appLanguage = ViewBindings.findChildViewById(rootView, id);
            if (appLanguage == null) {
                break missingId;
            }

            id = R.id.btn_app_info;
            Button appInfoButton = ViewBindings.findChildViewById(rootView, id);
            if (appInfoButton == null) {
                break missingId;
            }

            id = R.id.btn_clear_app_data;
            Button clearAppDataButton = ViewBindings.findChildViewById(rootView, id);
            if (clearAppDataButton == null) {
                break missingId;
            }

            id = R.id.btn_consent_box;
            Button consentBoxButton = ViewBindings.findChildViewById(rootView, id);
            if (consentBoxButton == null) {
                break missingId;
            }

            id = R.id.btn_consent_information;
            Button consentInformationButton = ViewBindings.findChildViewById(rootView, id);
            if (consentInformationButton == null) {
                break missingId;
            }

            id = R.id.btn_dev_settings;
            Button devSettingsButton = ViewBindings.findChildViewById(rootView, id);
            if (devSettingsButton == null) {
                break missingId;
            }

            id = R.id.btn_snowplow;
            Button snowplowButton = ViewBindings.findChildViewById(rootView, id);
            if (snowplowButton == null) {
                break missingId;
            }

            id = R.id.btn_test_article;
            Button testArticleButton = ViewBindings.findChildViewById(rootView, id);
            if (testArticleButton == null) {
                break missingId;
            }

            id = R.id.btn_user_info;
            Button userInfoButton = ViewBindings.findChildViewById(rootView, id);
            if (userInfoButton == null) {
                break missingId;
            }

            id = R.id.et_article_id;
            EditText articleIdInput = ViewBindings.findChildViewById(rootView, id);
            if (articleIdInput == null) {
                break missingId;
            }

            id = R.id.grant_access;
            CheckBox grantAccess = ViewBindings.findChildViewById(rootView, id);
            if (grantAccess == null) {
                break missingId;
            }

            id = R.id.grant_access_light;
            CheckBox grantAccessLight = ViewBindings.findChildViewById(rootView, id);
            if (grantAccessLight == null) {
                break missingId;
            }

            id = R.id.sp_mocked_consent_state;
            Spinner mockedConsentSpinner = ViewBindings.findChildViewById(rootView, id);
            if (mockedConsentSpinner == null) {
                break missingId;
            }

            id = R.id.sp_mocked_login_state;
            Spinner mockedLoginSpinner = ViewBindings.findChildViewById(rootView, id);
            if (mockedLoginSpinner == null) {
                break missingId;
            }

            id = R.id.sw_color_debug;
            SwitchMaterial colorDebugSwitch = ViewBindings.findChildViewById(rootView, id);
            if (colorDebugSwitch == null) {
                break missingId;
            }

            id = R.id.textView2;
            TextView textView2 = ViewBindings.findChildViewById(rootView, id);
            if (textView2 == null) {
                break missingId;
            }

            id = R.id.textView3;
            TextView textView3 = ViewBindings.findChildViewById(rootView, id);
            if (textView3 == null) {
                break missingId;
            }

            id = R.id.textView4;
            TextView textView4 = ViewBindings.findChildViewById(rootView, id);
            if (textView4 == null) {
                break missingId;
            }

            id = R.id.textView8;
            TextView textView8 = ViewBindings.findChildViewById(rootView, id);
            if (textView8 == null) {
                break missingId;
            }

            id = R.id.tv_build_info;
            TextView buildInfo = ViewBindings.findChildViewById(rootView, id);
            if (buildInfo == null) {
                break missingId;
            }

            id = R.id.tv_consent_information;
            TextView consentInformation = ViewBindings.findChildViewById(rootView, id);
            if (consentInformation == null) {
                break missingId;
            }

            // The cast requires the layout root to be a ScrollView; any other root type fails with
            // ClassCastException after all lookups have succeeded.
            return new DebugContentBinding((ScrollView) rootView, appLanguage, appInfoButton,
                    clearAppDataButton, consentBoxButton, consentInformationButton, devSettingsButton,
                    snowplowButton, testArticleButton, userInfoButton, articleIdInput, grantAccess,
                    grantAccessLight, mockedConsentSpinner, mockedLoginSpinner, colorDebugSwitch,
                    textView2, textView3, textView4, textView8, buildInfo, consentInformation);
        }
        // getResourceName turns the numeric id into its full resource name, so the exception
        // message identifies which of the twenty-one views is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
