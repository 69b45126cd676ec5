/*
 * Binds the quick_item_view layout's LinearLayout root to seven typed children: an image, a
 * RecyclerView, three EditTexts, a PreventCursorPositionEditText and a CheckBox. Both inflate
 * overloads feed bind, which checks the ids in declaration order and builds the binding only after
 * all seven are found. The RecyclerView's id comes from the platform's android.R, not the app's R,
 * so the layout must give it that built-in id.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.jalrorex.paengine.view.PreventCursorPositionEditText;

public final class QuickItemViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView itemImage;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final EditText quickItemName;

  @NonNull
  public final EditText quickPriceBarcode;

  @NonNull
  public final EditText quickPriceName;

  @NonNull
  public final PreventCursorPositionEditText quickPriceValueEditText;

  @NonNull
  public final CheckBox taxSwitch;

  private QuickItemViewBinding(@NonNull LinearLayout rootView, @NonNull ImageView itemImage,
      @NonNull RecyclerView list, @NonNull EditText quickItemName,
      @NonNull EditText quickPriceBarcode, @NonNull EditText quickPriceName,
      @NonNull PreventCursorPositionEditText quickPriceValueEditText,
      @NonNull CheckBox taxSwitch) {
    this.rootView = rootView;
    this.itemImage = itemImage;
    this.list = list;
    this.quickItemName = quickItemName;
    this.quickPriceBarcode = quickPriceBarcode;
    this.quickPriceName = quickPriceName;
    this.quickPriceValueEditText = quickPriceValueEditText;
    this.taxSwitch = taxSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuickItemViewBinding inflate(@NonNull LayoutInflater inflater) {
    // One-argument form with no parent, so nothing is attached and no parent generates layout
    // params for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuickItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached even when attaching is requested, so bind gets the layout root and not
    // parent; the attaching is done afterwards by a separate addView.
    View root = inflater.inflate(R.layout.quick_item_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuickItemViewBinding bind(@NonNull View rootView) {
    // Holds the id being checked, so the throw after the block can report the exact missing view.
    int id;
    missingId: {
      id = R.id.itemImage;
      ImageView itemImage = ViewBindings.findChildViewById(rootView, id);
      if (itemImage == null) {
        break missingId;
      }

      // This id belongs to the framework, so a missing list is reported in the android package, as
      // android:id/list.
      id = android.R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.quickItemName;
      EditText quickItemName = ViewBindings.findChildViewById(rootView, id);
      if (quickItemName == null) {
        break missingId;
      }

      id = R.id.quickPriceBarcode;
      EditText quickPriceBarcode = ViewBindings.findChildViewById(rootView, id);
      if (quickPriceBarcode == null) {
        break missingId;
      }

      id = R.id.quickPriceName;
      EditText quickPriceName = ViewBindings.findChildViewById(rootView, id);
      if (quickPriceName == null) {
        break missingId;
      }

      id = R.id.quickPriceValueEditText;
      PreventCursorPositionEditText quickPriceValueEditText = ViewBindings.findChildViewById(rootView, id);
      if (quickPriceValueEditText == null) {
        break missingId;
      }

      id = R.id.taxSwitch;
      // This is the last check; reaching the constructor means all seven lookups returned
      // non-null.
      CheckBox taxSwitch = ViewBindings.findChildViewById(rootView, id);
      if (taxSwitch == null) {
        break missingId;
      }

      // The unchecked cast requires the layout's root to be a LinearLayout, or this throws
      // ClassCastException.
      return new QuickItemViewBinding((LinearLayout) rootView, itemImage, list, quickItemName,
          quickPriceBarcode, quickPriceName, quickPriceValueEditText, taxSwitch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
