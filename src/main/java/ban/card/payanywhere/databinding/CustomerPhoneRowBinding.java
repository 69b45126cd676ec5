/*
 * Binds the layout for one phone number row, a constraint layout that holds a delete icon, a
 * material text input layout and its edit text. inflate loads that layout and hands it to bind,
 * which resolves the three views by id in order. It fails with a NullPointerException naming the
 * first id it cannot find, and otherwise returns an object that keeps only those references,
 * reached through its public fields and getRoot.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class CustomerPhoneRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView deleteRow;

  @NonNull
  public final TextInputEditText mobileNumberEditText;

  /**
   * The input layout and the edit text are each found by their own id, so bind does not check that
   * the edit text sits inside this layout.
   */
  @NonNull
  public final TextInputLayout mobileNumberInputLayout;

  private CustomerPhoneRowBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView deleteRow,
      @NonNull TextInputEditText mobileNumberEditText,
      @NonNull TextInputLayout mobileNumberInputLayout) {
    this.rootView = rootView;
    this.deleteRow = deleteRow;
    this.mobileNumberEditText = mobileNumberEditText;
    this.mobileNumberInputLayout = mobileNumberInputLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomerPhoneRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomerPhoneRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false gives the root layout params from its XML without
    // adding it; adding is left to the check below, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.customer_phone_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomerPhoneRowBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the exception.
    int id;
    missingId: {
      // Lookups run in this order, so if both deleteRow and mobileNumberInputLayout were absent,
      // only deleteRow would be named in the exception.
      id = R.id.deleteRow;
      ImageView deleteRow = ViewBindings.findChildViewById(rootView, id);
      if (deleteRow == null) {
        break missingId;
      }

      id = R.id.mobileNumberEditText;
      TextInputEditText mobileNumberEditText = ViewBindings.findChildViewById(rootView, id);
      if (mobileNumberEditText == null) {
        break missingId;
      }

      id = R.id.mobileNumberInputLayout;
      TextInputLayout mobileNumberInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (mobileNumberInputLayout == null) {
        break missingId;
      }

      // The view passed to bind must be a ConstraintLayout; any other root type throws
      // ClassCastException here, after all three lookups succeed.
      return new CustomerPhoneRowBinding((ConstraintLayout) rootView, deleteRow,
          mobileNumberEditText, mobileNumberInputLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
