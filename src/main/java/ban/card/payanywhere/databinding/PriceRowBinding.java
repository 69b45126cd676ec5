/*
 * Binds the price_row layout, whose root is a ConstraintLayout, to typed references for a barcode
 * field, a remove image, a name field and a value field. The barcode and value fields are custom
 * edit text classes from other packages. inflate always hands its result to bind. bind looks up
 * the four ids in order and returns a binding only when all are found; otherwise it throws with
 * the name of the first absent one.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.jalrorex.paengine.view.PreventCursorPositionEditText;
import com.jalrorex.presentation.views.CustomEditText;

public final class PriceRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomEditText barcodeEditText;

  @NonNull
  public final ImageView btnPriceRemove;

  @NonNull
  public final EditText priceNameEditText;

  @NonNull
  public final PreventCursorPositionEditText priceValueEditText;

  private PriceRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomEditText barcodeEditText, @NonNull ImageView btnPriceRemove,
      @NonNull EditText priceNameEditText,
      @NonNull PreventCursorPositionEditText priceValueEditText) {
    this.rootView = rootView;
    this.barcodeEditText = barcodeEditText;
    this.btnPriceRemove = btnPriceRemove;
    this.priceNameEditText = priceNameEditText;
    this.priceValueEditText = priceValueEditText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PriceRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PriceRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the layout's own ConstraintLayout root instead of
    // parent, since bind casts it to that type.
    View root = inflater.inflate(R.layout.price_row, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PriceRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.barcodeEditText;
      // findChildViewById returns the view under this id typed by the assignment, so a view of
      // another class under that id fails with ClassCastException, not the missing-view error.
      CustomEditText barcodeEditText = ViewBindings.findChildViewById(rootView, id);
      if (barcodeEditText == null) {
        break missingId;
      }

      id = R.id.btnPriceRemove;
      ImageView btnPriceRemove = ViewBindings.findChildViewById(rootView, id);
      if (btnPriceRemove == null) {
        break missingId;
      }

      id = R.id.priceNameEditText;
      EditText priceNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (priceNameEditText == null) {
        break missingId;
      }

      id = R.id.priceValueEditText;
      PreventCursorPositionEditText priceValueEditText = ViewBindings.findChildViewById(rootView, id);
      if (priceValueEditText == null) {
        break missingId;
      }

      return new PriceRowBinding((ConstraintLayout) rootView, barcodeEditText, btnPriceRemove,
          priceNameEditText, priceValueEditText);
    }
    // This line is reached only by a break, with id still holding the lookup that returned null;
    // for example, it holds R.id.btnPriceRemove if the first lookup succeeded and the second
    // failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
