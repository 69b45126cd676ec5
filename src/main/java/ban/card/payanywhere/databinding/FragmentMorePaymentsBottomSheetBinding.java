/*
 * Binds the fragment_more_payments_bottom_sheet layout by finding five required LinearLayout rows
 * under a LinearLayout root. Inflation, lookup and construction follow the same path as the other
 * bindings: inflate builds the tree, bind checks each ID in turn, and the private constructor
 * stores the results.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class FragmentMorePaymentsBottomSheetBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the view it receives to LinearLayout before storing it here.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout applePayView;

  @NonNull
  public final LinearLayout citiPayView;

  @NonNull
  public final LinearLayout giftCardView;

  @NonNull
  public final LinearLayout manualKeyView;

  @NonNull
  public final LinearLayout samsungPayView;

  private FragmentMorePaymentsBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout applePayView, @NonNull LinearLayout citiPayView,
      @NonNull LinearLayout giftCardView, @NonNull LinearLayout manualKeyView,
      @NonNull LinearLayout samsungPayView) {
    this.rootView = rootView;
    this.applePayView = applePayView;
    this.citiPayView = citiPayView;
    this.giftCardView = giftCardView;
    this.manualKeyView = manualKeyView;
    this.samsungPayView = samsungPayView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMorePaymentsBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMorePaymentsBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by hand so the inflater returns the layout root, not the parent; a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_more_payments_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMorePaymentsBottomSheetBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    missingId: {
      // Example: if only gift_card_view is absent, the two lookups before it succeed, id is then
      // set to gift_card_view, and the block is left. The message names id/gift_card_view, and
      // manual_key_view and samsung_pay_view are never looked up.
      id = R.id.apple_pay_view;
      LinearLayout applePayView = ViewBindings.findChildViewById(rootView, id);
      if (applePayView == null) {
        break missingId;
      }

      id = R.id.citi_pay_view;
      LinearLayout citiPayView = ViewBindings.findChildViewById(rootView, id);
      if (citiPayView == null) {
        break missingId;
      }

      id = R.id.gift_card_view;
      LinearLayout giftCardView = ViewBindings.findChildViewById(rootView, id);
      if (giftCardView == null) {
        break missingId;
      }

      id = R.id.manual_key_view;
      LinearLayout manualKeyView = ViewBindings.findChildViewById(rootView, id);
      if (manualKeyView == null) {
        break missingId;
      }

      id = R.id.samsung_pay_view;
      LinearLayout samsungPayView = ViewBindings.findChildViewById(rootView, id);
      if (samsungPayView == null) {
        break missingId;
      }

      // Reached only after all five rows were found, so every field of the new instance is
      // non-null.
      return new FragmentMorePaymentsBottomSheetBinding((LinearLayout) rootView, applePayView,
          citiPayView, giftCardView, manualKeyView, samsungPayView);
    }
    // The failing ID is resolved to its resource name so the exception text names the view, not a
    // bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
