/*
 * Holds typed references to the views of the terminal cash sale layout so callers need no ID
 * lookups. inflate builds the layout and hands its root to bind, and bind finds each view by ID,
 * wraps the nested cash layout and banner in their own binding classes, and passes everything to
 * the private constructor. Every view except the test drive banner must be present, or bind throws
 * an exception naming the missing resource.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.paengine.databinding.CashLayoutTerminalBinding;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

public final class ActivityTerminalCashSaleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CashLayoutTerminalBinding cashTerminalLayout;

  @NonNull
  public final TextView dueAmount;

  /**
   * Null when the layout holds no test_drive_banner view, because bind looks it up but does not
   * require it.
   */
  @Nullable
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final RelativeLayout titleAmountRL;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityTerminalCashSaleBinding(@NonNull LinearLayout rootView,
      @NonNull CashLayoutTerminalBinding cashTerminalLayout, @NonNull TextView dueAmount,
      @Nullable TestDriveBannerLayoutBinding testDriveBanner,
      @NonNull RelativeLayout titleAmountRL, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.cashTerminalLayout = cashTerminalLayout;
    this.dueAmount = dueAmount;
    this.testDriveBanner = testDriveBanner;
    this.titleAmountRL = titleAmountRL;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTerminalCashSaleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTerminalCashSaleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when the caller asked to attach, so parent only
    // supplies layout params here and the view is added by hand below. A true attachToParent needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.activity_terminal_cash_sale, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTerminalCashSaleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each required lookup first stores its ID in id, and a null result breaks out of this block.
    // The code after it then names whichever ID failed, for example R.id.dueAmount when that view
    // is absent.
    missingId: {
      id = R.id.cashTerminalLayout;
      View cashTerminalLayout = ViewBindings.findChildViewById(rootView, id);
      if (cashTerminalLayout == null) {
        break missingId;
      }
      CashLayoutTerminalBinding binding_cashTerminalLayout = CashLayoutTerminalBinding.bind(cashTerminalLayout);

      id = R.id.dueAmount;
      TextView dueAmount = ViewBindings.findChildViewById(rootView, id);
      if (dueAmount == null) {
        break missingId;
      }

      id = R.id.test_drive_banner;
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      TestDriveBannerLayoutBinding binding_testDriveBanner;
      if (testDriveBanner != null) {
        binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);
      }
      else {
        binding_testDriveBanner = null;
      }

      id = R.id.titleAmountRL;
      RelativeLayout titleAmountRL = ViewBindings.findChildViewById(rootView, id);
      if (titleAmountRL == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new ActivityTerminalCashSaleBinding((LinearLayout) rootView, binding_cashTerminalLayout,
          dueAmount, binding_testDriveBanner, titleAmountRL, toolbar);
    }
    // getResourceName gives the full package:type/entry name, which becomes the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
