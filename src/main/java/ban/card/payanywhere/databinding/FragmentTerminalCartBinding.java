/*
 * Gives the terminal cart screen typed access to the views in fragment_terminal_cart:
 * payment-method text views, reader controls, a status line, the toolbar with its title, and three
 * included sections that are wrapped in their own binding classes. inflate produces the root and
 * passes it to bind. bind resolves every view by id, wraps each included root, and calls the
 * private constructor only after every lookup has succeeded. Every field is required, so a built
 * instance holds no null references; a layout missing any of these views ends in an exception
 * instead.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.panywhere.presentation.databinding.LoyaltyDiscountCodeWidgetBinding;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

public final class FragmentTerminalCartBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView applePayView;

  /**
   * Binding for an included section, built by passing that section's root view to
   * CartAmountLayoutBinding.bind; the section's own children are reached through this object, not
   * through this class.
   */
  @NonNull
  public final CartAmountLayoutBinding cartAmountLayout;

  @NonNull
  public final TextView cashView;

  @NonNull
  public final TextView citiPayView;

  @NonNull
  public final TextView creditPayView;

  @NonNull
  public final TextView debitView;

  @NonNull
  public final TextView ebtSnapView;

  @NonNull
  public final TextView giftCardView;

  /**
   * Nested binding for the loyalty discount code include, wrapped the same way as
   * cartAmountLayout.
   */
  @NonNull
  public final LoyaltyDiscountCodeWidgetBinding loyaltyDiscountCodeWidget;

  @NonNull
  public final TextView manualKeyView;

  @NonNull
  public final Button readerConnectButton;

  @NonNull
  public final ImageView readerGif;

  /**
   * Held as a plain LinearLayout rather than a nested binding, so its children are not exposed
   * through this class.
   */
  @NonNull
  public final LinearLayout readerInstructionView;

  @NonNull
  public final TextView samsungPayView;

  @NonNull
  public final TextView statusTextView;

  /**
   * Nested binding for the test drive banner include; bind builds it only after the banner's root
   * has been found.
   */
  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  private FragmentTerminalCartBinding(@NonNull LinearLayout rootView,
      @NonNull TextView applePayView, @NonNull CartAmountLayoutBinding cartAmountLayout,
      @NonNull TextView cashView, @NonNull TextView citiPayView, @NonNull TextView creditPayView,
      @NonNull TextView debitView, @NonNull TextView ebtSnapView, @NonNull TextView giftCardView,
      @NonNull LoyaltyDiscountCodeWidgetBinding loyaltyDiscountCodeWidget,
      @NonNull TextView manualKeyView, @NonNull Button readerConnectButton,
      @NonNull ImageView readerGif, @NonNull LinearLayout readerInstructionView,
      @NonNull TextView samsungPayView, @NonNull TextView statusTextView,
      @NonNull TestDriveBannerLayoutBinding testDriveBanner, @NonNull MaterialToolbar toolbar,
      @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.applePayView = applePayView;
    this.cartAmountLayout = cartAmountLayout;
    this.cashView = cashView;
    this.citiPayView = citiPayView;
    this.creditPayView = creditPayView;
    this.debitView = debitView;
    this.ebtSnapView = ebtSnapView;
    this.giftCardView = giftCardView;
    this.loyaltyDiscountCodeWidget = loyaltyDiscountCodeWidget;
    this.manualKeyView = manualKeyView;
    this.readerConnectButton = readerConnectButton;
    this.readerGif = readerGif;
    this.readerInstructionView = readerInstructionView;
    this.samsungPayView = samsungPayView;
    this.statusTextView = statusTextView;
    this.testDriveBanner = testDriveBanner;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTerminalCartBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root has no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTerminalCartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; attaching is left to the addView below. A true attachToParent
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_terminal_cart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTerminalCartBinding bind(@NonNull View rootView) {
    // Looks up each view in turn; the first missing required one is reported by its id.
    int id;
    missingId: {
      id = R.id.apple_pay_view;
      TextView applePayView = ViewBindings.findChildViewById(rootView, id);
      if (applePayView == null) {
        break missingId;
      }

      id = R.id.cartAmountLayout;
      // The include's root is first found as a plain View, so that a missing include is reported
      // by this id before any nested binding is built from it.
      View cartAmountLayout = ViewBindings.findChildViewById(rootView, id);
      if (cartAmountLayout == null) {
        break missingId;
      }
      // Any exception thrown by the nested bind propagates from this line instead of reaching the
      // throw at the end, so its message comes from that class.
      CartAmountLayoutBinding binding_cartAmountLayout = CartAmountLayoutBinding.bind(cartAmountLayout);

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

      id = R.id.credit_pay_view;
      TextView creditPayView = ViewBindings.findChildViewById(rootView, id);
      if (creditPayView == null) {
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

      id = R.id.gift_card_view;
      TextView giftCardView = ViewBindings.findChildViewById(rootView, id);
      if (giftCardView == null) {
        break missingId;
      }

      id = R.id.loyaltyDiscountCodeWidget;
      View loyaltyDiscountCodeWidget = ViewBindings.findChildViewById(rootView, id);
      if (loyaltyDiscountCodeWidget == null) {
        break missingId;
      }
      // Runs only after the loyalty include's root was found; an exception from the nested bind
      // propagates from here.
      LoyaltyDiscountCodeWidgetBinding binding_loyaltyDiscountCodeWidget = LoyaltyDiscountCodeWidgetBinding.bind(loyaltyDiscountCodeWidget);

      id = R.id.manual_key_view;
      TextView manualKeyView = ViewBindings.findChildViewById(rootView, id);
      if (manualKeyView == null) {
        break missingId;
      }

      id = R.id.readerConnectButton;
      Button readerConnectButton = ViewBindings.findChildViewById(rootView, id);
      if (readerConnectButton == null) {
        break missingId;
      }

      id = R.id.reader_gif;
      ImageView readerGif = ViewBindings.findChildViewById(rootView, id);
      if (readerGif == null) {
        break missingId;
      }

      id = R.id.readerInstructionView;
      LinearLayout readerInstructionView = ViewBindings.findChildViewById(rootView, id);
      if (readerInstructionView == null) {
        break missingId;
      }

      id = R.id.samsung_pay_view;
      TextView samsungPayView = ViewBindings.findChildViewById(rootView, id);
      if (samsungPayView == null) {
        break missingId;
      }

      id = R.id.statusTextView;
      TextView statusTextView = ViewBindings.findChildViewById(rootView, id);
      if (statusTextView == null) {
        break missingId;
      }

      id = R.id.test_drive_banner;
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBanner == null) {
        break missingId;
      }
      // Same two-step pattern as the other includes: null-check the include root, then wrap it.
      TestDriveBannerLayoutBinding binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarTitle;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new FragmentTerminalCartBinding((LinearLayout) rootView, applePayView,
          binding_cartAmountLayout, cashView, citiPayView, creditPayView, debitView, ebtSnapView,
          giftCardView, binding_loyaltyDiscountCodeWidget, manualKeyView, readerConnectButton,
          readerGif, readerInstructionView, samsungPayView, statusTextView, binding_testDriveBanner,
          toolbar, toolbarTitle);
    }
    // Lookups stop at the first gap. If apple_pay_view through debit_view are found but
    // ebt_snap_view is not, the break leaves id at R.id.ebt_snap_view, the later views are never
    // searched, and the message names ebt_snap_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
