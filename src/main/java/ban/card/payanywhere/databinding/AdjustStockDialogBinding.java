/*
 * Binds the adjust_stock_dialog layout: a LinearLayout root holding two text views and a quantity
 * edit text. inflate builds the tree, and bind looks up the three children in order, failing with
 * the first missing id's name; the resulting field references never change.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class AdjustStockDialogBinding implements ViewBinding {
  /**
   * Typed as LinearLayout; bind casts the passed view to it, so binding a view whose root has a
   * different class throws a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView firstTextLine;

  /**
   * Its text arrives as an Editable; no numeric parsing or validation is done in this class.
   */
  @NonNull
  public final EditText quantityEditText;

  @NonNull
  public final TextView secondTextLine;

  private AdjustStockDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView firstTextLine, @NonNull EditText quantityEditText,
      @NonNull TextView secondTextLine) {
    this.rootView = rootView;
    this.firstTextLine = firstTextLine;
    this.quantityEditText = quantityEditText;
    this.secondTextLine = secondTextLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdjustStockDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdjustStockDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; attaching happens below, and only when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.adjust_stock_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdjustStockDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and is reported by its id below.
    int id;
    // Example: if quantityEditText is missing, firstTextLine's check passes, id becomes
    // R.id.quantityEditText, and the break skips secondTextLine, so quantityEditText is the id
    // reported.
    missingId: {
      id = R.id.firstTextLine;
      TextView firstTextLine = ViewBindings.findChildViewById(rootView, id);
      if (firstTextLine == null) {
        break missingId;
      }

      id = R.id.quantityEditText;
      EditText quantityEditText = ViewBindings.findChildViewById(rootView, id);
      if (quantityEditText == null) {
        break missingId;
      }

      id = R.id.secondTextLine;
      TextView secondTextLine = ViewBindings.findChildViewById(rootView, id);
      if (secondTextLine == null) {
        break missingId;
      }

      return new AdjustStockDialogBinding((LinearLayout) rootView, firstTextLine, quantityEditText,
          secondTextLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
