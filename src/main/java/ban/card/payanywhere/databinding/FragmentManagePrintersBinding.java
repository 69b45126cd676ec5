/*
 * Gives typed references to the views of the manage printers layout, whose root is a
 * SwipeRefreshLayout. inflate builds R.layout.fragment_manage_printers, optionally attaches it,
 * and passes the root to bind. Only the receipt-printing switch and the list are required; the
 * explanation TextView may be absent and is then stored as null. The root is exposed twice,
 * through getRoot and through pullDownToRefreshMainLayout.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class FragmentManagePrintersBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final SwitchCompat enableReceiptPrintingSwitch;

  @NonNull
  public final ListView list;

  /**
   * The only nullable field: bind stores whatever the lookup returns, so callers must check it for
   * null before use.
   */
  @Nullable
  public final TextView printerCashDrawerExplanationTV;

  /**
   * Holds the same object as rootView, not a child view.
   */
  @NonNull
  public final SwipeRefreshLayout pullDownToRefreshMainLayout;

  private FragmentManagePrintersBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull SwitchCompat enableReceiptPrintingSwitch, @NonNull ListView list,
      @Nullable TextView printerCashDrawerExplanationTV,
      @NonNull SwipeRefreshLayout pullDownToRefreshMainLayout) {
    this.rootView = rootView;
    this.enableReceiptPrintingSwitch = enableReceiptPrintingSwitch;
    this.list = list;
    this.printerCashDrawerExplanationTV = printerCashDrawerExplanationTV;
    this.pullDownToRefreshMainLayout = pullDownToRefreshMainLayout;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentManagePrintersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentManagePrintersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_manage_printers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentManagePrintersBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // with its id, which is reported below. The explanation text is optional.
    int id;
    missingId: {
      id = R.id.enableReceiptPrintingSwitch;
      SwitchCompat enableReceiptPrintingSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enableReceiptPrintingSwitch == null) {
        break missingId;
      }

      // A platform id from android.R rather than the app's R, so a missing list is reported under
      // the android package, as android:id/list.
      id = android.R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // No break follows, so the absence of this view never fails binding, and this id assignment
      // has no effect on error reporting.
      id = R.id.printerCashDrawerExplanationTV;
      TextView printerCashDrawerExplanationTV = ViewBindings.findChildViewById(rootView, id);

      // The root itself is used, so pullDownToRefreshMainLayout and getRoot() return the same
      // SwipeRefreshLayout.
      SwipeRefreshLayout pullDownToRefreshMainLayout = (SwipeRefreshLayout) rootView;

      // The cast throws ClassCastException if the root passed to bind is not a SwipeRefreshLayout.
      return new FragmentManagePrintersBinding((SwipeRefreshLayout) rootView,
          enableReceiptPrintingSwitch, list, printerCashDrawerExplanationTV,
          pullDownToRefreshMainLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
