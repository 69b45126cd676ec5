/*
 * Binds the customer payment screen layout, a scrolling list of payment options plus three
 * included widget layouts, to typed, final view references. Both inflate overloads inflate the
 * layout resource and delegate to bind, which can also be given an already inflated root. bind
 * resolves fifteen children in a fixed order and wraps each of the three included layouts in its
 * own binding class. It constructs the instance only when every child is present. Otherwise it
 * throws a NullPointerException naming the first ID it could not find.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.jalrorex.panywhere.presentation.databinding.LinkCustomerBinding;
import com.jalrorex.panywhere.presentation.databinding.LinkedCustomerLoyaltyDescriptionBinding;
import com.jalrorex.panywhere.presentation.databinding.LoyaltyDiscountCodeWidgetBinding;

public final class FragmentCustomerPaymentBinding implements ViewBinding {
  /**
   * Top view of the payment layout, returned by getRoot; bind casts it to ScrollView, so the
   * layout's outermost element must be a ScrollView or construction fails with ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView awaitingCustomerCardTv;

  @NonNull
  public final TextView awaitingCustomerTv;

  @NonNull
  public final TextView cancelPayment;

  @NonNull
  public final TextView cashView;

  @NonNull
  public final TextView citiPayView;

  @NonNull
  public final TextView debitView;

  @NonNull
  public final TextView ebtSnapView;

  @NonNull
  public final TextView generateQrView;

  @NonNull
  public final TextView giftCardView;

  /**
   * This field and the two that follow hold bindings of included layouts rather than raw Views, so
   * each widget's inner children are reached through its own typed binding.
   */
  @NonNull
  public final LinkCustomerBinding linkCustomerLayout;

  @NonNull
  public final LinkedCustomerLoyaltyDescriptionBinding linkedCustomerLoyaltyDiscountDescriptionWidget;

  @NonNull
  public final LoyaltyDiscountCodeWidgetBinding loyaltyDiscountCodeWidget;

  @NonNull
  public final TextView manualKeyView;

  @NonNull
  public final TextView sendInvoiceView;

  @NonNull
  public final TextView splitPaymentView;

  private FragmentCustomerPaymentBinding(@NonNull ScrollView rootView,
      @NonNull TextView awaitingCustomerCardTv, @NonNull TextView awaitingCustomerTv,
      @NonNull TextView cancelPayment, @NonNull TextView cashView, @NonNull TextView citiPayView,
      @NonNull TextView debitView, @NonNull TextView ebtSnapView, @NonNull TextView generateQrView,
      @NonNull TextView giftCardView, @NonNull LinkCustomerBinding linkCustomerLayout,
      @NonNull LinkedCustomerLoyaltyDescriptionBinding linkedCustomerLoyaltyDiscountDescriptionWidget,
      @NonNull LoyaltyDiscountCodeWidgetBinding loyaltyDiscountCodeWidget,
      @NonNull TextView manualKeyView, @NonNull TextView sendInvoiceView,
      @NonNull TextView splitPaymentView) {
    this.rootView = rootView;
    this.awaitingCustomerCardTv = awaitingCustomerCardTv;
    this.awaitingCustomerTv = awaitingCustomerTv;
    this.cancelPayment = cancelPayment;
    this.cashView = cashView;
    this.citiPayView = citiPayView;
    this.debitView = debitView;
    this.ebtSnapView = ebtSnapView;
    this.generateQrView = generateQrView;
    this.giftCardView = giftCardView;
    this.linkCustomerLayout = linkCustomerLayout;
    this.linkedCustomerLoyaltyDiscountDescriptionWidget = linkedCustomerLoyaltyDiscountDescriptionWidget;
    this.loyaltyDiscountCodeWidget = loyaltyDiscountCodeWidget;
    this.manualKeyView = manualKeyView;
    this.sendInvoiceView = sendInvoiceView;
    this.splitPaymentView = splitPaymentView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCustomerPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the caller must place getRoot() into a
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCustomerPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned root is this layout's top view; parent, if given,
    // is used only to build fitting layout params.
    View root = inflater.inflate(R.layout.fragment_customer_payment, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, since addView is called on it without a
      // check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCustomerPaymentBinding bind(@NonNull View rootView) {
    // On a missing required view, id holds its ID when the block is left.
    int id;
    // Every lookup first stores its ID in id and leaves the block on the first null, so with
    // several views absent only the earliest one in this sequence is reported; if both cash_view
    // and split_payment_view are missing, the message names cash_view.
    missingId: {
      id = R.id.awaiting_customer_card_tv;
      TextView awaitingCustomerCardTv = ViewBindings.findChildViewById(rootView, id);
      if (awaitingCustomerCardTv == null) {
        break missingId;
      }

      id = R.id.awaiting_customer_tv;
      TextView awaitingCustomerTv = ViewBindings.findChildViewById(rootView, id);
      if (awaitingCustomerTv == null) {
        break missingId;
      }

      id = R.id.cancelPayment;
      TextView cancelPayment = ViewBindings.findChildViewById(rootView, id);
      if (cancelPayment == null) {
        break missingId;
      }

      id = R.id.cash_view;
      TextView cashView = ViewBindings.findChildViewById(rootView, id);
      if (cashView == null) {
        break missingId;
      }

      id = R.id.citi_pay_view;
      TextView citiPayView = ViewBindings.findChildViewById(rootView, id);
      if (citiPayView == null) {
        break missingId;
      }

      id = R.id.debit_view;
      TextView debitView = ViewBindings.findChildViewById(rootView, id);
      if (debitView == null) {
        break missingId;
      }

      id = R.id.ebt_snap_view;
      TextView ebtSnapView = ViewBindings.findChildViewById(rootView, id);
      if (ebtSnapView == null) {
        break missingId;
      }

      id = R.id.generate_qr_view;
      TextView generateQrView = ViewBindings.findChildViewById(rootView, id);
      if (generateQrView == null) {
        break missingId;
      }

      id = R.id.gift_card_view;
      TextView giftCardView = ViewBindings.findChildViewById(rootView, id);
      if (giftCardView == null) {
        break missingId;
      }

      id = R.id.link_customer_layout;
      View linkCustomerLayout = ViewBindings.findChildViewById(rootView, id);
      if (linkCustomerLayout == null) {
        break missingId;
      }
      // The link-customer include is found as a generic View and then bound through
      // LinkCustomerBinding, and that binding is what the constructor receives.
      LinkCustomerBinding binding_linkCustomerLayout = LinkCustomerBinding.bind(linkCustomerLayout);

      id = R.id.linked_customer_loyalty_discount_description_widget;
      View linkedCustomerLoyaltyDiscountDescriptionWidget = ViewBindings.findChildViewById(rootView, id);
      if (linkedCustomerLoyaltyDiscountDescriptionWidget == null) {
        break missingId;
      }
      // Same pattern for the loyalty description include: the view must exist before its binding's
      // bind is called.
      LinkedCustomerLoyaltyDescriptionBinding binding_linkedCustomerLoyaltyDiscountDescriptionWidget = LinkedCustomerLoyaltyDescriptionBinding.bind(linkedCustomerLoyaltyDiscountDescriptionWidget);

      id = R.id.loyaltyDiscountCodeWidget;
      View loyaltyDiscountCodeWidget = ViewBindings.findChildViewById(rootView, id);
      if (loyaltyDiscountCodeWidget == null) {
        break missingId;
      }
      // Last of the three includes; the plain manual-entry, invoice and split-payment views
      // follow.
      LoyaltyDiscountCodeWidgetBinding binding_loyaltyDiscountCodeWidget = LoyaltyDiscountCodeWidgetBinding.bind(loyaltyDiscountCodeWidget);

      id = R.id.manual_key_view;
      TextView manualKeyView = ViewBindings.findChildViewById(rootView, id);
      if (manualKeyView == null) {
        break missingId;
      }

      id = R.id.send_invoice_view;
      TextView sendInvoiceView = ViewBindings.findChildViewById(rootView, id);
      if (sendInvoiceView == null) {
        break missingId;
      }

      id = R.id.split_payment_view;
      TextView splitPaymentView = ViewBindings.findChildViewById(rootView, id);
      if (splitPaymentView == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups produced non-null views, with the three includes
      // already wrapped in their bindings.
      return new FragmentCustomerPaymentBinding((ScrollView) rootView, awaitingCustomerCardTv,
          awaitingCustomerTv, cancelPayment, cashView, citiPayView, debitView, ebtSnapView,
          generateQrView, giftCardView, binding_linkCustomerLayout,
          binding_linkedCustomerLoyaltyDiscountDescriptionWidget, binding_loyaltyDiscountCodeWidget,
          manualKeyView, sendInvoiceView, splitPaymentView);
    }
    // The ID remaining in id is the one whose lookup failed; getResourceName converts it to a
    // readable resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
