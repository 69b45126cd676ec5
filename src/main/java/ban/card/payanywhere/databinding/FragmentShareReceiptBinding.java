/*
 * Binds the fragment_share_receipt layout: inflate builds the view tree, then bind looks up six
 * IDs in order and throws a NullPointerException naming the first one it cannot find. Five of the
 * found views are stored as they are. The view under test_drive_banner is instead wrapped in its
 * own TestDriveBannerLayoutBinding, so the views inside it are reached through that nested object.
 * All fields are final and set once by the private constructor.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

public final class FragmentShareReceiptBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout additionalEmails;

    @NonNull
    public final LinearLayout additionalPhoneNumbers;

    @NonNull
    public final LinearLayout selectableEmails;

    @NonNull
    public final Button sendReceiptButton;

    /**
     * A nested binding rather than a View: it is built from the view found under
     * test_drive_banner, and that view is the root the nested binding uses.
     */
    @NonNull
    public final TestDriveBannerLayoutBinding testDriveBanner;

    @NonNull
    public final MaterialToolbar toolbar;

    private FragmentShareReceiptBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout additionalEmails, @NonNull LinearLayout additionalPhoneNumbers,
            @NonNull LinearLayout selectableEmails, @NonNull Button sendReceiptButton,
            @NonNull TestDriveBannerLayoutBinding testDriveBanner,
            @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.additionalEmails = additionalEmails;
        this.additionalPhoneNumbers = additionalPhoneNumbers;
        this.selectableEmails = selectableEmails;
        this.sendReceiptButton = sendReceiptButton;
        this.testDriveBanner = testDriveBanner;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentShareReceiptBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentShareReceiptBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the returned view is the layout root, and parent must be
        // non-null when attachToParent is true, because it is used directly for addView.
        View root = inflater.inflate(R.layout.fragment_share_receipt, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentShareReceiptBinding bind(@NonNull View rootView) {
        // Stops at the first missing view; id then holds that view's ID for the error message.
        int id;
        // Lookup order decides which ID gets reported: with both additionalEmails and toolbar
        // missing, the message names additionalEmails.
        missingId: {
            id = R.id.additionalEmails;
            LinearLayout additionalEmails = ViewBindings.findChildViewById(rootView, id);
            if (additionalEmails == null) {
                break missingId;
            }

            id = R.id.additionalPhoneNumbers;
            LinearLayout additionalPhoneNumbers = ViewBindings.findChildViewById(rootView, id);
            if (additionalPhoneNumbers == null) {
                break missingId;
            }

            id = R.id.selectableEmails;
            LinearLayout selectableEmails = ViewBindings.findChildViewById(rootView, id);
            if (selectableEmails == null) {
                break missingId;
            }

            id = R.id.sendReceiptButton;
            Button sendReceiptButton = ViewBindings.findChildViewById(rootView, id);
            if (sendReceiptButton == null) {
                break missingId;
            }

            id = R.id.test_drive_banner;
            View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
            if (testDriveBanner == null) {
                break missingId;
            }
            // The banner view found above goes to TestDriveBannerLayoutBinding.bind, and its
            // result, not the raw view, is what the constructor receives; this happens before
            // toolbar is looked up.
            TestDriveBannerLayoutBinding binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);

            id = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only here, after all lookups have succeeded.
            return new FragmentShareReceiptBinding((LinearLayout) rootView, additionalEmails,
                    additionalPhoneNumbers, selectableEmails, sendReceiptButton, binding_testDriveBanner,
                    toolbar);
        }
        // id holds the first of this method's six IDs whose lookup returned null; that can be
        // test_drive_banner, but not an ID inside the banner layout, since this method does not
        // look those up itself.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
