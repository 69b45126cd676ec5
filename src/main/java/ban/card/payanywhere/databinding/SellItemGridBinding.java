/*
 * Gives typed, non-null access to the views of the sell_item_grid layout. Both inflate overloads
 * inflate that layout and hand its root to bind, and a caller that already holds an inflated root
 * can call bind directly. bind looks up eight child ids in a fixed order. It either builds a
 * binding holding all eight views or throws, naming the first id it could not find, so no returned
 * instance has a null field.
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

public final class SellItemGridBinding implements ViewBinding {
  /**
   * Filled by casting the view passed to bind, so the layout's top element must be a LinearLayout,
   * or bind throws a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout gradientView;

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

  private SellItemGridBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout gradientView,
      @NonNull RelativeLayout imageContainer, @NonNull ImageView itemImage,
      @NonNull TextView itemName, @NonNull TextView itemNameAbbrev, @NonNull TextView itemPrice,
      @NonNull TextView quantity, @NonNull TextView stockAlert) {
    this.rootView = rootView;
    this.gradientView = gradientView;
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
  public static SellItemGridBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater has no parent to build LayoutParams from, so the layout_
    // attributes on the root element are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SellItemGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the call returns the new root rather than parent. parent
    // still supplies the LayoutParams, and any attaching is done by hand below.
    View root = inflater.inflate(R.layout.sell_item_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SellItemGridBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Each break jumps past the return to the throw, with id still set to the lookup that failed.
    // Example: gradientView and imageContainer are found but itemImage is not, so id holds
    // R.id.itemImage and the remaining five lookups never run.
    missingId: {
      id = R.id.gradientView;
      LinearLayout gradientView = ViewBindings.findChildViewById(rootView, id);
      if (gradientView == null) {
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

      return new SellItemGridBinding((LinearLayout) rootView, gradientView, imageContainer,
          itemImage, itemName, itemNameAbbrev, itemPrice, quantity, stockAlert);
    }
    // getResourceName turns the numeric id into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
