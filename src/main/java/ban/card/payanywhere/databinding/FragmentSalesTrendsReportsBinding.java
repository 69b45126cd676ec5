/*
 * Binds a layout whose LinearLayout root contains two LinearLayout containers that are found by
 * id. inflate creates the tree from the layout resource and calls bind. bind looks up the location
 * detail container first and then the product sales container, throwing on the first one absent.
 * The binding then exposes both containers and the root through final fields.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

@SuppressWarnings("all")
public final class FragmentSalesTrendsReportsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout locationDetailReportContainer;

  @NonNull
  public final LinearLayout productSalesReportContainer;

  private FragmentSalesTrendsReportsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout locationDetailReportContainer,
      @NonNull LinearLayout productSalesReportContainer) {
    this.rootView = rootView;
    this.locationDetailReportContainer = locationDetailReportContainer;
    this.productSalesReportContainer = productSalesReportContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSalesTrendsReportsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSalesTrendsReportsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root layout params from parent without attaching it. The
    // attach step that follows needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_sales_trends_reports, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSalesTrendsReportsBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the exception can name the first missing view.
    int id;
    // A break skips the return and goes to the error path. For example, if only
    // product_sales_report_container is missing, the first lookup succeeds, id becomes
    // R.id.product_sales_report_container, and the exception names that id.
    missingId: {
      id = R.id.location_detail_report_container;
      LinearLayout locationDetailReportContainer = ViewBindings.findChildViewById(rootView, id);
      if (locationDetailReportContainer == null) {
        break missingId;
      }

      id = R.id.product_sales_report_container;
      LinearLayout productSalesReportContainer = ViewBindings.findChildViewById(rootView, id);
      if (productSalesReportContainer == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after the lookups. A root of another type
      // throws ClassCastException only once both children have been found.
      return new FragmentSalesTrendsReportsBinding((LinearLayout) rootView,
          locationDetailReportContainer, productSalesReportContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
