/*
 * Binds one stock-management row layout to typed fields for its image, two edit fields, two text
 * views and a nested layout. The inflate overloads build the tree from R.layout.manage_stock_row
 * and pass the root to bind. bind looks up each child by id and throws with the resource name of
 * the first one that is missing. Unlike the other fields, stockRow is not looked up: it is the
 * root view itself.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class ManageStockRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView addSubtractStockOverflow;

  @NonNull
  public final EditText lowStockEditText;

  @NonNull
  public final TextView priceNameBarcode;

  @NonNull
  public final EditText priceQuantityEditText;

  @NonNull
  public final LinearLayout stockLL;

  /**
   * Refers to the same LinearLayout object as rootView, so getRoot() and stockRow are
   * interchangeable.
   */
  @NonNull
  public final LinearLayout stockRow;

  @NonNull
  public final TextView stockStatusTextView;

  private ManageStockRowBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView addSubtractStockOverflow, @NonNull EditText lowStockEditText,
      @NonNull TextView priceNameBarcode, @NonNull EditText priceQuantityEditText,
      @NonNull LinearLayout stockLL, @NonNull LinearLayout stockRow,
      @NonNull TextView stockStatusTextView) {
    this.rootView = rootView;
    this.addSubtractStockOverflow = addSubtractStockOverflow;
    this.lowStockEditText = lowStockEditText;
    this.priceNameBarcode = priceNameBarcode;
    this.priceQuantityEditText = priceQuantityEditText;
    this.stockLL = stockLL;
    this.stockRow = stockRow;
    this.stockStatusTextView = stockStatusTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ManageStockRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ManageStockRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the row root itself, which is what bind expects; the
    // parent only supplies layout params. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.manage_stock_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManageStockRowBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    // Lookups run in a fixed order and id is set before each one, so a null result leaves id
    // holding the first missing view. For instance, a row lacking priceNameBarcode reports that id
    // even if later views are also absent.
    missingId: {
      id = R.id.addSubtractStockOverflow;
      ImageView addSubtractStockOverflow = ViewBindings.findChildViewById(rootView, id);
      if (addSubtractStockOverflow == null) {
        break missingId;
      }

      id = R.id.lowStockEditText;
      EditText lowStockEditText = ViewBindings.findChildViewById(rootView, id);
      if (lowStockEditText == null) {
        break missingId;
      }

      id = R.id.priceNameBarcode;
      TextView priceNameBarcode = ViewBindings.findChildViewById(rootView, id);
      if (priceNameBarcode == null) {
        break missingId;
      }

      id = R.id.priceQuantityEditText;
      EditText priceQuantityEditText = ViewBindings.findChildViewById(rootView, id);
      if (priceQuantityEditText == null) {
        break missingId;
      }

      id = R.id.stockLL;
      LinearLayout stockLL = ViewBindings.findChildViewById(rootView, id);
      if (stockLL == null) {
        break missingId;
      }

      // The root is used directly rather than searched for, and the cast throws ClassCastException
      // if the inflated root is not a LinearLayout. id is left unchanged here, and the next lookup
      // sets it before any break can read it.
      LinearLayout stockRow = (LinearLayout) rootView;

      id = R.id.stockStatusTextView;
      TextView stockStatusTextView = ViewBindings.findChildViewById(rootView, id);
      if (stockStatusTextView == null) {
        break missingId;
      }

      return new ManageStockRowBinding((LinearLayout) rootView, addSubtractStockOverflow,
          lowStockEditText, priceNameBarcode, priceQuantityEditText, stockLL, stockRow,
          stockStatusTextView);
    }
    // Converts the id to its package:type/entry name so the exception message names the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
