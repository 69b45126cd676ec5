/*
 * Binds the eleven required text views of the fragment_help layout to public fields. inflate and
 * bind both end in bind, which finds each view by id in field order and throws on the first one it
 * cannot find. Only a full set of lookups reaches the private constructor. The root is kept as a
 * plain View with no cast, so bind accepts a root of any view type.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class FragmentHelpBinding implements ViewBinding {
    /**
     * Typed as View, so bind applies no cast to the root and no ClassCastException can come from
     * the root's type.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView accountNumberTV;

    @NonNull
    public final TextView custServEmail;

    @NonNull
    public final TextView custServPhNum;

    @NonNull
    public final TextView faq;

    @NonNull
    public final TextView feedbackEmail;

    @NonNull
    public final TextView inAppTutorials;

    @NonNull
    public final TextView licensing;

    @NonNull
    public final TextView privacyPolicy;

    @NonNull
    public final TextView termsOfService;

    @NonNull
    public final TextView version;

    @NonNull
    public final TextView videos;

    /**
     * Stores each argument as given; bind has already checked all of them for null.
     */
    private FragmentHelpBinding(@NonNull View rootView, @NonNull TextView accountNumberTV,
                                @NonNull TextView custServEmail, @NonNull TextView custServPhNum, @NonNull TextView faq,
                                @NonNull TextView feedbackEmail, @NonNull TextView inAppTutorials, @NonNull TextView licensing,
                                @NonNull TextView privacyPolicy, @NonNull TextView termsOfService, @NonNull TextView version,
                                @NonNull TextView videos) {
        this.rootView = rootView;
        this.accountNumberTV = accountNumberTV;
        this.custServEmail = custServEmail;
        this.custServPhNum = custServPhNum;
        this.faq = faq;
        this.feedbackEmail = feedbackEmail;
        this.inAppTutorials = inAppTutorials;
        this.licensing = licensing;
        this.privacyPolicy = privacyPolicy;
        this.termsOfService = termsOfService;
        this.version = version;
        this.videos = videos;
    }

    /**
     * Returns the root passed to bind, which contains every view held by this binding.
     */
    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * Same as the three-argument inflate with a null parent and no attaching.
     */
    @NonNull
    public static FragmentHelpBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentHelpBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent lets the inflater build layout params for the root that suit it,
        // while attaching is left to the check below.
        View root = inflater.inflate(R.layout.fragment_help, parent, false);
        // A null parent with attachToParent true fails at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in field order, so when several ids are absent the message names the earliest
     * one, for example accountNumberTV before videos.
     */
    @NonNull
    public static FragmentHelpBinding bind(@NonNull View rootView) {
        // Each lookup records its id first, so the first missing view can be reported by name.
        int id;
        // Breaking out leaves id holding the failed lookup's id for the message below.
        missingId: {
            id = R.id.accountNumberTV;
            // The generic return type casts the result to TextView at this assignment, so a view
            // with this id of another type throws ClassCastException rather than being reported
            // missing.
            TextView accountNumberTV = ViewBindings.findChildViewById(rootView, id);
            if (accountNumberTV == null) {
                break missingId;
            }

            id = R.id.custServEmail;
            TextView custServEmail = ViewBindings.findChildViewById(rootView, id);
            if (custServEmail == null) {
                break missingId;
            }

            id = R.id.custServPhNum;
            TextView custServPhNum = ViewBindings.findChildViewById(rootView, id);
            if (custServPhNum == null) {
                break missingId;
            }

            id = R.id.faq;
            TextView faq = ViewBindings.findChildViewById(rootView, id);
            if (faq == null) {
                break missingId;
            }

            id = R.id.feedbackEmail;
            TextView feedbackEmail = ViewBindings.findChildViewById(rootView, id);
            if (feedbackEmail == null) {
                break missingId;
            }

            id = R.id.inAppTutorials;
            TextView inAppTutorials = ViewBindings.findChildViewById(rootView, id);
            if (inAppTutorials == null) {
                break missingId;
            }

            id = R.id.licensing;
            TextView licensing = ViewBindings.findChildViewById(rootView, id);
            if (licensing == null) {
                break missingId;
            }

            id = R.id.privacyPolicy;
            TextView privacyPolicy = ViewBindings.findChildViewById(rootView, id);
            if (privacyPolicy == null) {
                break missingId;
            }

            id = R.id.termsOfService;
            TextView termsOfService = ViewBindings.findChildViewById(rootView, id);
            if (termsOfService == null) {
                break missingId;
            }

            id = R.id.version;
            TextView version = ViewBindings.findChildViewById(rootView, id);
            if (version == null) {
                break missingId;
            }

            id = R.id.videos;
            TextView videos = ViewBindings.findChildViewById(rootView, id);
            if (videos == null) {
                break missingId;
            }

            // Reached only when all eleven lookups succeeded.
            return new FragmentHelpBinding(rootView, accountNumberTV, custServEmail, custServPhNum,
                    faq, feedbackEmail, inAppTutorials, licensing, privacyPolicy, termsOfService,
                    version, videos);
        }
        // Converts the numeric id to its package:id/name form so the message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
