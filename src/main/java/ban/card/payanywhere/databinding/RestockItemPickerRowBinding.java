/*
 * Binds one row of the restock picker: a label, a quantity text and two buttons that sit around
 * the quantity by name. inflate builds the row and hands it to bind, which looks up the four
 * children in order and returns them together with the LinearLayout root, or throws naming the
 * first id not found. A list adapter can call bind on a recycled row to reuse its views without
 * inflating again. The binding stores nothing except these view references.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class RestockItemPickerRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  /**
   * Declared as Button, so a view under this id that is not a Button makes bind throw
   * ClassCastException.
   */
  @NonNull
  public final Button decreaseQuantity;

  @NonNull
  public final TextView fieldNameTextView;

  @NonNull
  public final Button increaseQuantity;

  @NonNull
  public final TextView quantityTextView;

  /**
   * Receives only views that bind has already found, so none of the stored fields can be null.
   */
  private RestockItemPickerRowBinding(@NonNull LinearLayout root, @NonNull Button decreaseQuantity,
      @NonNull TextView fieldNameTextView, @NonNull Button increaseQuantity,
      @NonNull TextView quantityTextView) {
    this.root = root;
    this.decreaseQuantity = decreaseQuantity;
    this.fieldNameTextView = fieldNameTextView;
    this.increaseQuantity = increaseQuantity;
    this.quantityTextView = quantityTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static RestockItemPickerRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RestockItemPickerRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies LayoutParams during inflation while attachToRoot stays false, leaving
    // the actual attach to the flag check that follows.
    View root = inflater.inflate(R.layout.restock_item_picker_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RestockItemPickerRowBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // A failed lookup breaks out of this block with id still holding the searched id, so the throw
    // after the block names exactly that view.
    missingId: {
      id = R.id.decreaseQuantity;
      Button decreaseQuantity = ViewBindings.findChildViewById(rootView, id);
      if (decreaseQuantity == null) {
        break missingId;
      }

      id = R.id.fieldNameTextView;
      TextView fieldNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (fieldNameTextView == null) {
        break missingId;
      }

      id = R.id.increaseQuantity;
      Button increaseQuantity = ViewBindings.findChildViewById(rootView, id);
      if (increaseQuantity == null) {
        break missingId;
      }

      id = R.id.quantityTextView;
      TextView quantityTextView = ViewBindings.findChildViewById(rootView, id);
      if (quantityTextView == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded; the root cast requires the layout's top
      // element to be a LinearLayout.
      return new RestockItemPickerRowBinding((LinearLayout) rootView, decreaseQuantity,
          fieldNameTextView, increaseQuantity, quantityTextView);
    }
    // Converts the int id into its package:type/entry resource name so the exception message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
