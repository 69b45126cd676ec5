/*
 * Gives typed access to the split-tender cash screen. inflate builds the layout and passes its
 * root to bind, which finds four required children by id and wraps the two included layouts in
 * their own bindings. It returns an instance only if all four are present; otherwise it throws an
 * error naming the first missing id.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.paengine.databinding.CashLayoutRetailBinding;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

public final class ActivitySplitTenderCashBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final CashLayoutRetailBinding cashLayoutRetail;

    @NonNull
    public final TestDriveBannerLayoutBinding testDriveBanner;

    @NonNull
    public final MaterialToolbar toolbar;

    /**
     * A plain View with no narrower type, so only View methods are available on it without a cast.
     */
    @NonNull
    public final View whiteBackground;

    /**
     * Private; bind is its only caller, so every field is non-null in any instance.
     */
    private ActivitySplitTenderCashBinding(@NonNull ConstraintLayout root,
            @NonNull CashLayoutRetailBinding cashLayoutRetail,
            @NonNull TestDriveBannerLayoutBinding testDriveBanner,
            @NonNull MaterialToolbar toolbar, @NonNull View whiteBackground) {
        this.rootLayout = root;
        this.cashLayoutRetail = cashLayoutRetail;
        this.testDriveBanner = testDriveBanner;
        this.toolbar = toolbar;
        this.whiteBackground = whiteBackground;
    }

    @NonNull
    public static ActivitySplitTenderCashBinding bind(@NonNull View rootView) {
        // id is set before each of the four lookups and left unchanged on failure. If only the
        // toolbar is absent, id stays R.id.toolbar and white_background is never looked up.
        int id = R.id.cashLayoutRetail;
        View cashLayoutRetailView = ViewBindings.findChildViewById(rootView, id);
        if (cashLayoutRetailView != null) {
            // The included cash layout is wrapped in its own binding as soon as its view is found,
            // before the remaining lookups.
            CashLayoutRetailBinding cashLayoutRetail = CashLayoutRetailBinding.bind(cashLayoutRetailView);
            id = R.id.test_drive_banner;
            View testDriveBannerView = ViewBindings.findChildViewById(rootView, id);
            if (testDriveBannerView != null) {
                TestDriveBannerLayoutBinding testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBannerView);
                id = R.id.toolbar;
                MaterialToolbar toolbar = (MaterialToolbar) ViewBindings
                        .findChildViewById(rootView, id);
                if (toolbar != null) {
                    id = R.id.white_background;
                    View whiteBackground = ViewBindings.findChildViewById(rootView, id);
                    if (whiteBackground != null) {
                        // rootView is cast only here, after all lookups pass; a root that is not a
                        // ConstraintLayout throws ClassCastException.
                        return new ActivitySplitTenderCashBinding((ConstraintLayout) rootView,
                                cashLayoutRetail, testDriveBanner, toolbar, whiteBackground);
                    }
                }
            }
        }
        throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(
                        id)));
    }

    @NonNull
    public static ActivitySplitTenderCashBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySplitTenderCashBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so inflate returns the layout's own root. Attaching is done
        // below, which requires a non-null parent when attachToParent is true.
        View inflate = inflater.inflate(R.layout.activity_split_tender_cash, parent, false);
        if (attachToParent) {
            parent.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootLayout;
    }
}
