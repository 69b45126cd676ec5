/*
 * Binds the receipt_printer_row layout to an icon ImageView, a name TextView and a SwitchCompat;
 * its ConstraintLayout root also serves as the individualPrinterRow field. bind casts the root
 * first and then looks up the three child ids in order. It builds the binding only when all are
 * present; otherwise it throws a NullPointerException with the resource name of the first missing
 * id.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class ReceiptPrinterRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the root view itself, so this field and getRoot return the same object.
   */
  @NonNull
  public final ConstraintLayout individualPrinterRow;

  @NonNull
  public final ImageView printerIcon;

  @NonNull
  public final TextView printerNameTV;

  @NonNull
  public final SwitchCompat printerSwitch;

  private ReceiptPrinterRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout individualPrinterRow, @NonNull ImageView printerIcon,
      @NonNull TextView printerNameTV, @NonNull SwitchCompat printerSwitch) {
    this.rootView = rootView;
    this.individualPrinterRow = individualPrinterRow;
    this.printerIcon = printerIcon;
    this.printerNameTV = printerNameTV;
    this.printerSwitch = printerSwitch;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceiptPrinterRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiptPrinterRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the returned view is the ConstraintLayout root that bind casts; parent
    // must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.receipt_printer_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceiptPrinterRowBinding bind(@NonNull View rootView) {
    // Casting before the lookups means a root that is not a ConstraintLayout fails with
    // ClassCastException before any id is checked.
    ConstraintLayout rootView_ = (ConstraintLayout) rootView;

    int id;
    missingId: {
      id = R.id.printerIcon;
      ImageView printerIcon = ViewBindings.findChildViewById(rootView, id);
      if (printerIcon == null) {
        break missingId;
      }

      id = R.id.printerNameTV;
      TextView printerNameTV = ViewBindings.findChildViewById(rootView, id);
      if (printerNameTV == null) {
        break missingId;
      }

      id = R.id.printerSwitch;
      SwitchCompat printerSwitch = ViewBindings.findChildViewById(rootView, id);
      if (printerSwitch == null) {
        break missingId;
      }

      // No lookup is made for individualPrinterRow; the cast root fills that slot as well as the
      // root slot.
      return new ReceiptPrinterRowBinding(rootView_, rootView_, printerIcon, printerNameTV,
          printerSwitch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
