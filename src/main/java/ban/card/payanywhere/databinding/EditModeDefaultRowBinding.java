/*
 * Binds a list row layout whose linear root holds an item's image and its container, a discount
 * image, name and abbreviated name text, price, quantity and stock alert text, and a divider line.
 * inflate loads that layout and passes it to bind, which finds the nine views by id in a fixed
 * order. The object is built only when all nine exist; otherwise the first absent id becomes a
 * NullPointerException that names it.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class EditModeDefaultRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each field is final and assigned once in the private constructor, so it always points at the
   * view found by bind for this row.
   */
  @NonNull
  public final ImageView discountImage;

  /**
   * Typed as plain View, so any view class under this id passes bind, and callers get only View
   * methods.
   */
  @NonNull
  public final View dividerLine;

  /**
   * Bound as RelativeLayout, so a layout that gives this id to another container fails the
   * assignment in bind with ClassCastException.
   */
  @NonNull
  public final RelativeLayout imageContainer;

  @NonNull
  public final ImageView itemImage;

  @NonNull
  public final TextView itemName;

  @NonNull
  public final TextView itemNameAbbrev;

  @NonNull
  public final TextView itemPrice;

  @NonNull
  public final TextView quantity;

  @NonNull
  public final TextView stockAlert;

  private EditModeDefaultRowBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView discountImage, @NonNull View dividerLine,
      @NonNull RelativeLayout imageContainer, @NonNull ImageView itemImage,
      @NonNull TextView itemName, @NonNull TextView itemNameAbbrev, @NonNull TextView itemPrice,
      @NonNull TextView quantity, @NonNull TextView stockAlert) {
    this.rootView = rootView;
    this.discountImage = discountImage;
    this.dividerLine = dividerLine;
    this.imageContainer = imageContainer;
    this.itemImage = itemImage;
    this.itemName = itemName;
    this.itemNameAbbrev = itemNameAbbrev;
    this.itemPrice = itemPrice;
    this.quantity = quantity;
    this.stockAlert = stockAlert;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditModeDefaultRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditModeDefaultRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params from the root's XML while attachToRoot stays false; when
    // attachToParent is true the parent must be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.edit_mode_default_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * For example, if only stockAlert is absent, the first eight lookups succeed, id ends at
   * R.id.stockAlert, and the exception names that id after the block exits.
   */
  @NonNull
  public static EditModeDefaultRowBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the exception.
    int id;
    missingId: {
      id = R.id.discountImage;
      ImageView discountImage = ViewBindings.findChildViewById(rootView, id);
      if (discountImage == null) {
        break missingId;
      }

      id = R.id.dividerLine;
      View dividerLine = ViewBindings.findChildViewById(rootView, id);
      if (dividerLine == null) {
        break missingId;
      }

      id = R.id.imageContainer;
      RelativeLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.itemImage;
      ImageView itemImage = ViewBindings.findChildViewById(rootView, id);
      if (itemImage == null) {
        break missingId;
      }

      id = R.id.itemName;
      TextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      id = R.id.itemNameAbbrev;
      TextView itemNameAbbrev = ViewBindings.findChildViewById(rootView, id);
      if (itemNameAbbrev == null) {
        break missingId;
      }

      id = R.id.itemPrice;
      TextView itemPrice = ViewBindings.findChildViewById(rootView, id);
      if (itemPrice == null) {
        break missingId;
      }

      id = R.id.quantity;
      TextView quantity = ViewBindings.findChildViewById(rootView, id);
      if (quantity == null) {
        break missingId;
      }

      id = R.id.stockAlert;
      TextView stockAlert = ViewBindings.findChildViewById(rootView, id);
      if (stockAlert == null) {
        break missingId;
      }

      // The root passed to bind must be a LinearLayout; this cast is reached only after all nine
      // lookups succeed.
      return new EditModeDefaultRowBinding((LinearLayout) rootView, discountImage, dividerLine,
          imageContainer, itemImage, itemName, itemNameAbbrev, itemPrice, quantity, stockAlert);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
