/*
 * Binds a row layout whose linear root holds two inner linear layouts, a divider view and three
 * text views named for recurring period and autopay card details. Both inflate overloads load that
 * layout and pass it to bind, which finds the six views by id in a fixed order. The object is
 * built only when all six exist, and the first absent id becomes a NullPointerException whose
 * message carries that id's resource name.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class CustomerRiDetailsRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as plain View, so bind accepts any view class under this id and callers get only View
   * methods such as visibility changes.
   */
  @NonNull
  public final View detailsDivider;

  @NonNull
  public final TextView periodDateTextView;

  @NonNull
  public final TextView periodTextView;

  @NonNull
  public final TextView recurringAutopayCardTV;

  /**
   * Bound as LinearLayout, so a layout giving this id to another container type fails the
   * assignment in bind with ClassCastException.
   */
  @NonNull
  public final LinearLayout recurringDetailsLayout;

  @NonNull
  public final LinearLayout recurringPeriodRow;

  /**
   * Private, so instances come only from bind, after each argument has passed its null check.
   */
  private CustomerRiDetailsRowBinding(@NonNull LinearLayout rootView, @NonNull View detailsDivider,
      @NonNull TextView periodDateTextView, @NonNull TextView periodTextView,
      @NonNull TextView recurringAutopayCardTV, @NonNull LinearLayout recurringDetailsLayout,
      @NonNull LinearLayout recurringPeriodRow) {
    this.rootView = rootView;
    this.detailsDivider = detailsDivider;
    this.periodDateTextView = periodDateTextView;
    this.periodTextView = periodTextView;
    this.recurringAutopayCardTV = recurringAutopayCardTV;
    this.recurringDetailsLayout = recurringDetailsLayout;
    this.recurringPeriodRow = recurringPeriodRow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomerRiDetailsRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomerRiDetailsRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params from the root's XML attributes while attachToRoot stays
    // false; when attachToParent is true the parent must be non-null, since addView is then called
    // on it.
    View root = inflater.inflate(R.layout.customer_ri_details_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomerRiDetailsRowBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the exception.
    int id;
    missingId: {
      id = R.id.detailsDivider;
      View detailsDivider = ViewBindings.findChildViewById(rootView, id);
      if (detailsDivider == null) {
        break missingId;
      }

      // If both periodTextView and recurringPeriodRow were absent, only periodTextView would be
      // reported, because the block exits at the first null and id still holds that view's id.
      id = R.id.periodDateTextView;
      TextView periodDateTextView = ViewBindings.findChildViewById(rootView, id);
      if (periodDateTextView == null) {
        break missingId;
      }

      id = R.id.periodTextView;
      TextView periodTextView = ViewBindings.findChildViewById(rootView, id);
      if (periodTextView == null) {
        break missingId;
      }

      id = R.id.recurringAutopayCardTV;
      TextView recurringAutopayCardTV = ViewBindings.findChildViewById(rootView, id);
      if (recurringAutopayCardTV == null) {
        break missingId;
      }

      id = R.id.recurringDetailsLayout;
      LinearLayout recurringDetailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (recurringDetailsLayout == null) {
        break missingId;
      }

      id = R.id.recurringPeriodRow;
      LinearLayout recurringPeriodRow = ViewBindings.findChildViewById(rootView, id);
      if (recurringPeriodRow == null) {
        break missingId;
      }

      // The cast needs the root passed to bind to be a LinearLayout, and runs only after all six
      // lookups succeed.
      return new CustomerRiDetailsRowBinding((LinearLayout) rootView, detailsDivider,
          periodDateTextView, periodTextView, recurringAutopayCardTV, recurringDetailsLayout,
          recurringPeriodRow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
