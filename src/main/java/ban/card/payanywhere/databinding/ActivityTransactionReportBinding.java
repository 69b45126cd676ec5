/*
 * Wraps the transaction report layout, giving callers typed references to its views. Most of these
 * are TextView label and value pairs for report totals; there are also a list, a toolbar, a
 * content container and an included banner. The inflate methods build the tree and delegate to
 * bind, which resolves twenty-five required IDs in order and builds the binding only when all are
 * found. One ID is not kept as a view: it is wrapped in the included layout's own binding class. A
 * missing view raises an exception naming the first absent ID.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

public final class ActivityTransactionReportBinding implements ViewBinding {
  /**
   * This is the root returned by getRoot, obtained in bind by casting the given view to
   * ConstraintLayout. It is a different view from transactionReportContent, even though both have
   * the same type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cashSales;

  @NonNull
  public final TextView cashSalesLabel;

  @NonNull
  public final TextView creditSales;

  @NonNull
  public final TextView creditSalesLabel;

  @NonNull
  public final TextView discountLabel;

  @NonNull
  public final TextView discounts;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView netSales;

  @NonNull
  public final TextView netSalesLabel;

  @NonNull
  public final TextView refundLabel;

  @NonNull
  public final TextView refundTotal;

  @NonNull
  public final TextView taxLabel;

  @NonNull
  public final TextView taxTotal;

  /**
   * This holds the included layout's binding object, not the View found under test_drive_banner.
   * Callers reach the banner's views through this object rather than through a View field.
   */
  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final TextView tipTotal;

  @NonNull
  public final TextView tipsLabel;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView totalLabel;

  @NonNull
  public final TextView transactionCount;

  @NonNull
  public final TextView transactionLabel;

  /**
   * This binding only locates the list. Nothing shown here sets an adapter or a layout manager, so
   * the list shows no rows until a caller supplies them.
   */
  @NonNull
  public final RecyclerView transactionList;

  /**
   * This is a ConstraintLayout nested somewhere under the root and looked up by its own ID. Do not
   * mix it up with rootView, which bind receives directly.
   */
  @NonNull
  public final ConstraintLayout transactionReportContent;

  @NonNull
  public final TextView voidCount;

  @NonNull
  public final TextView voidTotal;

  @NonNull
  public final TextView voidsLabel;

  /**
   * The constructor is private, so instances come only from bind, which passes it views that were
   * all found, plus the nested banner binding in place of the raw View.
   */
  private ActivityTransactionReportBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView cashSales, @NonNull TextView cashSalesLabel, @NonNull TextView creditSales,
      @NonNull TextView creditSalesLabel, @NonNull TextView discountLabel,
      @NonNull TextView discounts, @NonNull Guideline guideline, @NonNull TextView netSales,
      @NonNull TextView netSalesLabel, @NonNull TextView refundLabel,
      @NonNull TextView refundTotal, @NonNull TextView taxLabel, @NonNull TextView taxTotal,
      @NonNull TestDriveBannerLayoutBinding testDriveBanner, @NonNull TextView tipTotal,
      @NonNull TextView tipsLabel, @NonNull MaterialToolbar toolbar,
      @NonNull TextView totalLabel, @NonNull TextView transactionCount,
      @NonNull TextView transactionLabel, @NonNull RecyclerView transactionList,
      @NonNull ConstraintLayout transactionReportContent, @NonNull TextView voidCount,
      @NonNull TextView voidTotal, @NonNull TextView voidsLabel) {
    this.rootView = rootView;
    this.cashSales = cashSales;
    this.cashSalesLabel = cashSalesLabel;
    this.creditSales = creditSales;
    this.creditSalesLabel = creditSalesLabel;
    this.discountLabel = discountLabel;
    this.discounts = discounts;
    this.guideline = guideline;
    this.netSales = netSales;
    this.netSalesLabel = netSalesLabel;
    this.refundLabel = refundLabel;
    this.refundTotal = refundTotal;
    this.taxLabel = taxLabel;
    this.taxTotal = taxTotal;
    this.testDriveBanner = testDriveBanner;
    this.tipTotal = tipTotal;
    this.tipsLabel = tipsLabel;
    this.toolbar = toolbar;
    this.totalLabel = totalLabel;
    this.transactionCount = transactionCount;
    this.transactionLabel = transactionLabel;
    this.transactionList = transactionList;
    this.transactionReportContent = transactionReportContent;
    this.voidCount = voidCount;
    this.voidTotal = voidTotal;
    this.voidsLabel = voidsLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTransactionReportBinding inflate(@NonNull LayoutInflater inflater) {
    // This convenience form has no parent, so the layout's root layout params are not resolved
    // against a container and the result is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTransactionReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root and bind
    // receives that root. When attachToParent is true, parent must be non-null, because addView is
    // then called on it.
    View root = inflater.inflate(R.layout.activity_transaction_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTransactionReportBinding bind(@NonNull View rootView) {
    int id;
    // Every step writes its ID into id before searching, so leaving this block early leaves id
    // naming the first view that was not found. The search order decides which one is reported:
    // with both discounts and voidTotal absent, the message names discounts.
    missingId: {
      id = R.id.cashSales;
      TextView cashSales = ViewBindings.findChildViewById(rootView, id);
      if (cashSales == null) {
        break missingId;
      }

      id = R.id.cashSalesLabel;
      TextView cashSalesLabel = ViewBindings.findChildViewById(rootView, id);
      if (cashSalesLabel == null) {
        break missingId;
      }

      id = R.id.creditSales;
      TextView creditSales = ViewBindings.findChildViewById(rootView, id);
      if (creditSales == null) {
        break missingId;
      }

      id = R.id.creditSalesLabel;
      TextView creditSalesLabel = ViewBindings.findChildViewById(rootView, id);
      if (creditSalesLabel == null) {
        break missingId;
      }

      id = R.id.discountLabel;
      TextView discountLabel = ViewBindings.findChildViewById(rootView, id);
      if (discountLabel == null) {
        break missingId;
      }

      id = R.id.discounts;
      TextView discounts = ViewBindings.findChildViewById(rootView, id);
      if (discounts == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.netSales;
      TextView netSales = ViewBindings.findChildViewById(rootView, id);
      if (netSales == null) {
        break missingId;
      }

      id = R.id.netSalesLabel;
      TextView netSalesLabel = ViewBindings.findChildViewById(rootView, id);
      if (netSalesLabel == null) {
        break missingId;
      }

      id = R.id.refundLabel;
      TextView refundLabel = ViewBindings.findChildViewById(rootView, id);
      if (refundLabel == null) {
        break missingId;
      }

      id = R.id.refundTotal;
      TextView refundTotal = ViewBindings.findChildViewById(rootView, id);
      if (refundTotal == null) {
        break missingId;
      }

      id = R.id.taxLabel;
      TextView taxLabel = ViewBindings.findChildViewById(rootView, id);
      if (taxLabel == null) {
        break missingId;
      }

      id = R.id.taxTotal;
      TextView taxTotal = ViewBindings.findChildViewById(rootView, id);
      if (taxTotal == null) {
        break missingId;
      }

      // The resource ID test_drive_banner is kept in the testDriveBanner field. It is fetched as a
      // plain View because it is handed to the included layout's own binding class right after,
      // not stored directly.
      id = R.id.test_drive_banner;
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBanner == null) {
        break missingId;
      }
      // The nested bind runs immediately, before the remaining IDs are checked. If that call
      // throws, the later lookups such as tipTotal are never made. The View itself is not kept;
      // only this binding goes into the constructor.
      TestDriveBannerLayoutBinding binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);

      id = R.id.tipTotal;
      TextView tipTotal = ViewBindings.findChildViewById(rootView, id);
      if (tipTotal == null) {
        break missingId;
      }

      id = R.id.tipsLabel;
      TextView tipsLabel = ViewBindings.findChildViewById(rootView, id);
      if (tipsLabel == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.totalLabel;
      TextView totalLabel = ViewBindings.findChildViewById(rootView, id);
      if (totalLabel == null) {
        break missingId;
      }

      id = R.id.transactionCount;
      TextView transactionCount = ViewBindings.findChildViewById(rootView, id);
      if (transactionCount == null) {
        break missingId;
      }

      id = R.id.transactionLabel;
      TextView transactionLabel = ViewBindings.findChildViewById(rootView, id);
      if (transactionLabel == null) {
        break missingId;
      }

      id = R.id.transactionList;
      RecyclerView transactionList = ViewBindings.findChildViewById(rootView, id);
      if (transactionList == null) {
        break missingId;
      }

      // A nested ConstraintLayout is looked up like any other child; the cast to ConstraintLayout
      // happens at this assignment, so a view of another class with this ID throws
      // ClassCastException.
      id = R.id.transactionReportContent;
      ConstraintLayout transactionReportContent = ViewBindings.findChildViewById(rootView, id);
      if (transactionReportContent == null) {
        break missingId;
      }

      id = R.id.voidCount;
      TextView voidCount = ViewBindings.findChildViewById(rootView, id);
      if (voidCount == null) {
        break missingId;
      }

      id = R.id.voidTotal;
      TextView voidTotal = ViewBindings.findChildViewById(rootView, id);
      if (voidTotal == null) {
        break missingId;
      }

      id = R.id.voidsLabel;
      TextView voidsLabel = ViewBindings.findChildViewById(rootView, id);
      if (voidsLabel == null) {
        break missingId;
      }

      // This is reached only after all twenty-five lookups succeeded and the banner was bound.
      // Many neighbouring arguments are TextViews, so a swapped pair would still compile; keep
      // this argument list in the same order as the constructor's parameters.
      return new ActivityTransactionReportBinding((ConstraintLayout) rootView, cashSales,
          cashSalesLabel, creditSales, creditSalesLabel, discountLabel, discounts, guideline,
          netSales, netSalesLabel, refundLabel, refundTotal, taxLabel, taxTotal,
          binding_testDriveBanner, tipTotal, tipsLabel, toolbar, totalLabel, transactionCount,
          transactionLabel, transactionList, transactionReportContent, voidCount, voidTotal,
          voidsLabel);
    }
    // getResourceName converts the integer ID into a package:type/entry string such as
    // ban.card.payanywhere:id/voidsLabel for the message. The exception stops any binding from
    // being built with a null field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
