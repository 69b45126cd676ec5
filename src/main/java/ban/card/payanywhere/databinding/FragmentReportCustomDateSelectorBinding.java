/*
 * Locates and holds the views of a date-range form: a filter button plus start and end date
 * inputs, each made of a text field and its surrounding layout. inflate builds the view tree from
 * the layout resource and passes its root to bind. bind looks up each child by id in a fixed order
 * and fails on the first one absent. The resulting object keeps the root and the five views in
 * final fields, so callers read them directly after a single bind.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

@SuppressWarnings("all")
public final class FragmentReportCustomDateSelectorBinding implements ViewBinding {
  /**
   * Root of the inflated tree; getRoot returns it, and it is the view bind searched for the
   * children below.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final Button btnFilter;

  @NonNull
  public final TextInputEditText endDate;

  @NonNull
  public final TextInputLayout endDateInputLayout;

  @NonNull
  public final TextInputEditText startDate;

  @NonNull
  public final TextInputLayout startDateInputLayout;

  private FragmentReportCustomDateSelectorBinding(@NonNull View rootView, @NonNull Button btnFilter,
      @NonNull TextInputEditText endDate, @NonNull TextInputLayout endDateInputLayout,
      @NonNull TextInputEditText startDate, @NonNull TextInputLayout startDateInputLayout) {
    this.rootView = rootView;
    this.btnFilter = btnFilter;
    this.endDate = endDate;
    this.endDateInputLayout = endDateInputLayout;
    this.startDate = startDate;
    this.startDateInputLayout = startDateInputLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached to one.
   */
  @NonNull
  public static FragmentReportCustomDateSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReportCustomDateSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from parent without adding
    // the view to it. Attachment happens below only when asked for. In that case parent must be
    // non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_report_custom_date_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReportCustomDateSelectorBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the exception can name the first missing view.
    int id;
    // A break out of this labeled block skips the return and lands on the error path, with id
    // still holding the lookup that failed. For example, a missing endDate leaves id as
    // R.id.endDate, and the message names it in the package:id/endDate form.
    missingId: {
      id = R.id.btnFilter;
      Button btnFilter = ViewBindings.findChildViewById(rootView, id);
      if (btnFilter == null) {
        break missingId;
      }

      id = R.id.endDate;
      TextInputEditText endDate = ViewBindings.findChildViewById(rootView, id);
      if (endDate == null) {
        break missingId;
      }

      id = R.id.endDateInputLayout;
      TextInputLayout endDateInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (endDateInputLayout == null) {
        break missingId;
      }

      id = R.id.startDate;
      TextInputEditText startDate = ViewBindings.findChildViewById(rootView, id);
      if (startDate == null) {
        break missingId;
      }

      id = R.id.startDateInputLayout;
      TextInputLayout startDateInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (startDateInputLayout == null) {
        break missingId;
      }

      // Reached only when all five lookups returned non-null views.
      return new FragmentReportCustomDateSelectorBinding(rootView, btnFilter, endDate,
          endDateInputLayout, startDate, startDateInputLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
