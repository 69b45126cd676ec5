/*
 * Gives typed access to the views of the activity_checkout layout, so callers use fields instead
 * of repeated id lookups. inflate builds the view tree from R.layout.activity_checkout, optionally
 * adds it to a parent, and passes the root to bind; bind can also be called directly on a tree
 * that is already inflated. bind resolves the ids in a fixed order and wraps each included
 * sub-layout in that layout's own binding class. It builds the object only after every lookup
 * succeeds, so no field is ever null, and the first id it cannot find aborts binding with a
 * NullPointerException naming that id.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.paengine.databinding.CashLayoutRetailBinding;
import com.jalrorex.panywhere.presentation.databinding.LinkCustomerBinding;
import com.jalrorex.panywhere.presentation.databinding.LinkedCustomerLoyaltyDescriptionBinding;
import com.jalrorex.panywhere.presentation.databinding.LoyaltyDiscountCodeWidgetBinding;
import com.jalrorex.panywhere.presentation.databinding.ReaderInstructionViewBinding;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

/**
 * Nothing can be changed after construction: the only constructor is private and is called only
 * from bind, which has checked a non-null value for every argument.
 */
public final class ActivityCheckoutBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and exposed through getRoot, which narrows the
   * ViewBinding return type to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootLayout;

  /**
   * Fields are declared in the same order that bind looks them up, and this is the first id bind
   * checks.
   */
  @NonNull
  public final Button buttonCharge;

  @NonNull
  public final FrameLayout cartButton;

  @NonNull
  public final TextView cartQuantity;

  @NonNull
  public final TextView cashContainerLabel;

  @NonNull
  public final TextView cashDiscountLabel;

  /**
   * Holds a binding, not a view: bind finds the included layout's root under R.id.cashLayout and
   * passes it to CashLayoutRetailBinding.bind, so that layout's children are reached through this
   * field.
   */
  @NonNull
  public final CashLayoutRetailBinding cashLayout;

  @NonNull
  public final Button citiButton;

  @NonNull
  public final Button contactlessButton;

  @NonNull
  public final TextView creditCardContainerLabel;

  @NonNull
  public final Button creditPayView;

  @NonNull
  public final Button debitButton;

  /**
   * Typed as plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final Button ebtSnapButton;

  /**
   * All five EditText fields are required: if the layout left out any of them, bind would throw
   * instead of leaving the field null.
   */
  @NonNull
  public final EditText editTextBillingStreet;

  @NonNull
  public final EditText editTextCVV;

  @NonNull
  public final EditText editTextCardNumber;

  @NonNull
  public final EditText editTextExpirationDate;

  @NonNull
  public final EditText editTextZipCode;

  @NonNull
  public final Button generateQrButton;

  @NonNull
  public final Button giftCardButton;

  @NonNull
  public final ImageView ivCreditCard;

  @NonNull
  public final TextView keyedTransactionDisabledNote;

  /**
   * Bound from R.id.link_customer_layout; underscore ids map to camelCase fields, as
   * R.id.test_drive_banner maps to testDriveBanner.
   */
  @NonNull
  public final LinkCustomerBinding linkCustomerLayout;

  @NonNull
  public final LinkedCustomerLoyaltyDescriptionBinding linkedCustomerLoyaltyDiscountDescriptionWidget;

  @NonNull
  public final LoyaltyDiscountCodeWidgetBinding loyaltyDiscountCodeWidget;

  @NonNull
  public final TextView loyaltyDiscountOrRewardSectionTitle;

  /**
   * The type is checked where bind assigns the lookup result, so a view of another class under
   * R.id.morePaymentLayout fails there with ClassCastException.
   */
  @NonNull
  public final FlexboxLayout morePaymentLayout;

  @NonNull
  public final TextView morePaymentOptionsContainerLabel;

  @NonNull
  public final TextView optionalFieldsNote;

  @NonNull
  public final ReaderInstructionViewBinding readerInstructionView;

  /**
   * Looked up separately from readerInstructionView: this one is held as a LinearLayout, while
   * readerInstructionView is held as a ReaderInstructionViewBinding.
   */
  @NonNull
  public final LinearLayout readerInstructionViewContainer;

  @NonNull
  public final Button sendInvoiceButton;

  @NonNull
  public final Button splitButton;

  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Stores each argument as given, with no checks; the non-null guarantee comes from bind, which
   * returns only after every lookup has succeeded.
   */
  private ActivityCheckoutBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull Button buttonCharge, @NonNull FrameLayout cartButton,
      @NonNull TextView cartQuantity, @NonNull TextView cashContainerLabel,
      @NonNull TextView cashDiscountLabel, @NonNull CashLayoutRetailBinding cashLayout,
      @NonNull Button citiButton, @NonNull Button contactlessButton,
      @NonNull TextView creditCardContainerLabel, @NonNull Button creditPayView,
      @NonNull Button debitButton, @NonNull View divider, @NonNull Button ebtSnapButton,
      @NonNull EditText editTextBillingStreet, @NonNull EditText editTextCVV,
      @NonNull EditText editTextCardNumber, @NonNull EditText editTextExpirationDate,
      @NonNull EditText editTextZipCode, @NonNull Button generateQrButton,
      @NonNull Button giftCardButton, @NonNull ImageView ivCreditCard,
      @NonNull TextView keyedTransactionDisabledNote,
      @NonNull LinkCustomerBinding linkCustomerLayout,
      @NonNull LinkedCustomerLoyaltyDescriptionBinding linkedCustomerLoyaltyDiscountDescriptionWidget,
      @NonNull LoyaltyDiscountCodeWidgetBinding loyaltyDiscountCodeWidget,
      @NonNull TextView loyaltyDiscountOrRewardSectionTitle,
      @NonNull FlexboxLayout morePaymentLayout,
      @NonNull TextView morePaymentOptionsContainerLabel, @NonNull TextView optionalFieldsNote,
      @NonNull ReaderInstructionViewBinding readerInstructionView,
      @NonNull LinearLayout readerInstructionViewContainer, @NonNull Button sendInvoiceButton,
      @NonNull Button splitButton, @NonNull TestDriveBannerLayoutBinding testDriveBanner,
      @NonNull MaterialToolbar toolbar) {
    this.rootLayout = rootLayout;
    this.buttonCharge = buttonCharge;
    this.cartButton = cartButton;
    this.cartQuantity = cartQuantity;
    this.cashContainerLabel = cashContainerLabel;
    this.cashDiscountLabel = cashDiscountLabel;
    this.cashLayout = cashLayout;
    this.citiButton = citiButton;
    this.contactlessButton = contactlessButton;
    this.creditCardContainerLabel = creditCardContainerLabel;
    this.creditPayView = creditPayView;
    this.debitButton = debitButton;
    this.divider = divider;
    this.ebtSnapButton = ebtSnapButton;
    this.editTextBillingStreet = editTextBillingStreet;
    this.editTextCVV = editTextCVV;
    this.editTextCardNumber = editTextCardNumber;
    this.editTextExpirationDate = editTextExpirationDate;
    this.editTextZipCode = editTextZipCode;
    this.generateQrButton = generateQrButton;
    this.giftCardButton = giftCardButton;
    this.ivCreditCard = ivCreditCard;
    this.keyedTransactionDisabledNote = keyedTransactionDisabledNote;
    this.linkCustomerLayout = linkCustomerLayout;
    this.linkedCustomerLoyaltyDiscountDescriptionWidget = linkedCustomerLoyaltyDiscountDescriptionWidget;
    this.loyaltyDiscountCodeWidget = loyaltyDiscountCodeWidget;
    this.loyaltyDiscountOrRewardSectionTitle = loyaltyDiscountOrRewardSectionTitle;
    this.morePaymentLayout = morePaymentLayout;
    this.morePaymentOptionsContainerLabel = morePaymentOptionsContainerLabel;
    this.optionalFieldsNote = optionalFieldsNote;
    this.readerInstructionView = readerInstructionView;
    this.readerInstructionViewContainer = readerInstructionViewContainer;
    this.sendInvoiceButton = sendInvoiceButton;
    this.splitButton = splitButton;
    this.testDriveBanner = testDriveBanner;
    this.toolbar = toolbar;
  }

  /**
   * Returns the same ConstraintLayout that bind received; after the one-argument inflate it has no
   * parent, so the caller must attach it, for example with setContentView.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  /**
   * Passes no parent, so the root's layout_ attributes are not resolved against any container and
   * nothing is attached.
   */
  @NonNull
  public static ActivityCheckoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCheckoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than
    // parent, while a non-null parent still supplies layout parameters; attaching, when asked for,
    // is done by addView below.
    View root = inflater.inflate(R.layout.activity_checkout, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the add, so if an id is missing the exception is thrown while root is
    // already a child of parent.
    return bind(root);
  }

  @NonNull
  public static ActivityCheckoutBinding bind(@NonNull View rootView) {
    // Before each lookup, id is set to the id being searched for, so when a lookup fails and the
    // block is left, id names the view that was missing.
    int id;
    // Labeled block used as an early exit: each failed lookup breaks out to the throw at the end,
    // and full success returns from inside the block.
    missingId: {
      id = R.id.buttonCharge;
      // findChildViewById searches the children of rootView and their descendants and returns null
      // when nothing matches; the assignment casts the result, so a wrong view type throws
      // ClassCastException instead of being reported as missing.
      Button buttonCharge = ViewBindings.findChildViewById(rootView, id);
      if (buttonCharge == null) {
        break missingId;
      }

      id = R.id.cartButton;
      FrameLayout cartButton = ViewBindings.findChildViewById(rootView, id);
      if (cartButton == null) {
        break missingId;
      }

      id = R.id.cartQuantity;
      // Lookups stop at the first failure, so if both R.id.cartQuantity and R.id.toolbar were
      // absent, only cartQuantity would be named in the exception.
      TextView cartQuantity = ViewBindings.findChildViewById(rootView, id);
      if (cartQuantity == null) {
        break missingId;
      }

      id = R.id.cashContainerLabel;
      TextView cashContainerLabel = ViewBindings.findChildViewById(rootView, id);
      if (cashContainerLabel == null) {
        break missingId;
      }

      id = R.id.cashDiscountLabel;
      TextView cashDiscountLabel = ViewBindings.findChildViewById(rootView, id);
      if (cashDiscountLabel == null) {
        break missingId;
      }

      id = R.id.cashLayout;
      // Each included layout is first found as a plain View under the include's id, so its root
      // class is not checked here.
      View cashLayout = ViewBindings.findChildViewById(rootView, id);
      if (cashLayout == null) {
        break missingId;
      }
      // The wrapper binding is created at once, before the remaining lookups run, and is kept only
      // if they all succeed.
      CashLayoutRetailBinding binding_cashLayout = CashLayoutRetailBinding.bind(cashLayout);

      id = R.id.citiButton;
      Button citiButton = ViewBindings.findChildViewById(rootView, id);
      if (citiButton == null) {
        break missingId;
      }

      id = R.id.contactlessButton;
      Button contactlessButton = ViewBindings.findChildViewById(rootView, id);
      if (contactlessButton == null) {
        break missingId;
      }

      id = R.id.creditCardContainerLabel;
      TextView creditCardContainerLabel = ViewBindings.findChildViewById(rootView, id);
      if (creditCardContainerLabel == null) {
        break missingId;
      }

      id = R.id.creditPayView;
      Button creditPayView = ViewBindings.findChildViewById(rootView, id);
      if (creditPayView == null) {
        break missingId;
      }

      id = R.id.debitButton;
      Button debitButton = ViewBindings.findChildViewById(rootView, id);
      if (debitButton == null) {
        break missingId;
      }

      // Typed as View to match the field, so whatever class the layout uses under R.id.divider is
      // accepted.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.ebtSnapButton;
      Button ebtSnapButton = ViewBindings.findChildViewById(rootView, id);
      if (ebtSnapButton == null) {
        break missingId;
      }

      id = R.id.editTextBillingStreet;
      EditText editTextBillingStreet = ViewBindings.findChildViewById(rootView, id);
      if (editTextBillingStreet == null) {
        break missingId;
      }

      id = R.id.editTextCVV;
      EditText editTextCVV = ViewBindings.findChildViewById(rootView, id);
      if (editTextCVV == null) {
        break missingId;
      }

      id = R.id.editTextCardNumber;
      EditText editTextCardNumber = ViewBindings.findChildViewById(rootView, id);
      if (editTextCardNumber == null) {
        break missingId;
      }

      id = R.id.editTextExpirationDate;
      EditText editTextExpirationDate = ViewBindings.findChildViewById(rootView, id);
      if (editTextExpirationDate == null) {
        break missingId;
      }

      id = R.id.editTextZipCode;
      EditText editTextZipCode = ViewBindings.findChildViewById(rootView, id);
      if (editTextZipCode == null) {
        break missingId;
      }

      id = R.id.generateQrButton;
      Button generateQrButton = ViewBindings.findChildViewById(rootView, id);
      if (generateQrButton == null) {
        break missingId;
      }

      id = R.id.giftCardButton;
      Button giftCardButton = ViewBindings.findChildViewById(rootView, id);
      if (giftCardButton == null) {
        break missingId;
      }

      id = R.id.ivCreditCard;
      ImageView ivCreditCard = ViewBindings.findChildViewById(rootView, id);
      if (ivCreditCard == null) {
        break missingId;
      }

      id = R.id.keyedTransactionDisabledNote;
      TextView keyedTransactionDisabledNote = ViewBindings.findChildViewById(rootView, id);
      if (keyedTransactionDisabledNote == null) {
        break missingId;
      }

      id = R.id.link_customer_layout;
      View linkCustomerLayout = ViewBindings.findChildViewById(rootView, id);
      if (linkCustomerLayout == null) {
        break missingId;
      }
      // The include id R.id.link_customer_layout becomes the field linkCustomerLayout, with
      // LinkCustomerBinding resolving the views inside it.
      LinkCustomerBinding binding_linkCustomerLayout = LinkCustomerBinding.bind(linkCustomerLayout);

      id = R.id.linked_customer_loyalty_discount_description_widget;
      View linkedCustomerLoyaltyDiscountDescriptionWidget = ViewBindings.findChildViewById(rootView, id);
      if (linkedCustomerLoyaltyDiscountDescriptionWidget == null) {
        break missingId;
      }
      // Same pattern as cashLayout: the found View is the root passed to
      // LinkedCustomerLoyaltyDescriptionBinding.bind.
      LinkedCustomerLoyaltyDescriptionBinding binding_linkedCustomerLoyaltyDiscountDescriptionWidget = LinkedCustomerLoyaltyDescriptionBinding.bind(linkedCustomerLoyaltyDiscountDescriptionWidget);

      id = R.id.loyaltyDiscountCodeWidget;
      View loyaltyDiscountCodeWidget = ViewBindings.findChildViewById(rootView, id);
      if (loyaltyDiscountCodeWidget == null) {
        break missingId;
      }
      LoyaltyDiscountCodeWidgetBinding binding_loyaltyDiscountCodeWidget = LoyaltyDiscountCodeWidgetBinding.bind(loyaltyDiscountCodeWidget);

      // A plain TextView, not an include, even though it sits among the loyalty bindings; only its
      // text view is bound.
      id = R.id.loyalty_discount_or_reward_section_title;
      TextView loyaltyDiscountOrRewardSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (loyaltyDiscountOrRewardSectionTitle == null) {
        break missingId;
      }

      id = R.id.morePaymentLayout;
      FlexboxLayout morePaymentLayout = ViewBindings.findChildViewById(rootView, id);
      if (morePaymentLayout == null) {
        break missingId;
      }

      id = R.id.morePaymentOptionsContainerLabel;
      TextView morePaymentOptionsContainerLabel = ViewBindings.findChildViewById(rootView, id);
      if (morePaymentOptionsContainerLabel == null) {
        break missingId;
      }

      id = R.id.optionalFieldsNote;
      TextView optionalFieldsNote = ViewBindings.findChildViewById(rootView, id);
      if (optionalFieldsNote == null) {
        break missingId;
      }

      id = R.id.readerInstructionView;
      View readerInstructionView = ViewBindings.findChildViewById(rootView, id);
      if (readerInstructionView == null) {
        break missingId;
      }
      // Wraps the view found under R.id.readerInstructionView; readerInstructionViewContainer
      // below is a separate id with its own lookup.
      ReaderInstructionViewBinding binding_readerInstructionView = ReaderInstructionViewBinding.bind(readerInstructionView);

      id = R.id.readerInstructionViewContainer;
      LinearLayout readerInstructionViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (readerInstructionViewContainer == null) {
        break missingId;
      }

      id = R.id.sendInvoiceButton;
      Button sendInvoiceButton = ViewBindings.findChildViewById(rootView, id);
      if (sendInvoiceButton == null) {
        break missingId;
      }

      id = R.id.splitButton;
      Button splitButton = ViewBindings.findChildViewById(rootView, id);
      if (splitButton == null) {
        break missingId;
      }

      id = R.id.test_drive_banner;
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBanner == null) {
        break missingId;
      }
      // Last of the six included layouts wrapped in their own bindings: cashLayout,
      // link_customer_layout, linked_customer_loyalty_discount_description_widget,
      // loyaltyDiscountCodeWidget, readerInstructionView and test_drive_banner.
      TestDriveBannerLayoutBinding binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);

      // Final lookup; getting past it means all 35 child lookups succeeded.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires rootView to be a ConstraintLayout; any other root type throws
      // ClassCastException, but only after all lookups have passed. Arguments follow the
      // constructor's parameter order, with the six included layouts passed as their wrapper
      // bindings.
      return new ActivityCheckoutBinding((ConstraintLayout) rootView, buttonCharge, cartButton,
          cartQuantity, cashContainerLabel, cashDiscountLabel, binding_cashLayout, citiButton,
          contactlessButton, creditCardContainerLabel, creditPayView, debitButton, divider,
          ebtSnapButton, editTextBillingStreet, editTextCVV, editTextCardNumber,
          editTextExpirationDate, editTextZipCode, generateQrButton, giftCardButton, ivCreditCard,
          keyedTransactionDisabledNote, binding_linkCustomerLayout,
          binding_linkedCustomerLoyaltyDiscountDescriptionWidget, binding_loyaltyDiscountCodeWidget,
          loyaltyDiscountOrRewardSectionTitle, morePaymentLayout, morePaymentOptionsContainerLabel,
          optionalFieldsNote, binding_readerInstructionView, readerInstructionViewContainer,
          sendInvoiceButton, splitButton, binding_testDriveBanner, toolbar);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full
    // package:type/entry name for the message and throws Resources.NotFoundException if the id is
    // not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers of bind or inflate never receive a partly
    // bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
