/*
 * Binds the views of the transaction-details layout to typed, final fields so callers can reach
 * each child without repeated lookups. Callers get an instance in one of two ways: inflate the
 * layout through one of the two inflate overloads, or call bind on a root view that is already
 * inflated. The inflate overloads always end in bind. bind looks up every child id in one fixed
 * order, wraps the test-drive banner view in its own nested binding, and passes everything to the
 * private constructor. If any id is absent, bind throws instead of returning a partly filled
 * object.
 */
package com.jalrorex.paengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.paengine.R;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

/**
 * Instances are immutable holders: every field is final and set once in the constructor, so a
 * binding stays tied to the one view tree it was built from. Inflating again gives a new binding.
 */
public final class FragmentTransactionDetailsBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. It is typed FrameLayout because bind casts the
   * root to that class before constructing.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Public view fields appear in the same order as the constructor parameters and the lookups in
   * bind. Adding or removing a view means changing all three at the same position, or arguments
   * will shift onto the wrong fields.
   */
  @NonNull
  public final TextView achRoutingInfoTextView;

  @NonNull
  public final TextView authorizationNumberTextView;

  @NonNull
  public final TextView changeAmountTextView;

  /**
   * Declared as a Button, so bind fails with a ClassCastException if the view under this id is not
   * a Button or a subclass of it.
   */
  @NonNull
  public final Button completeIncompleteSaleBtn;

  @NonNull
  public final Button completePreauthButton;

  @NonNull
  public final TextView creditCardDetailTextView;

  /**
   * Typed as plain View, so callers get only the View API here, such as visibility, and no text or
   * layout-specific methods.
   */
  @NonNull
  public final View custSep;

  @NonNull
  public final TextView customerDetailsLabel;

  @NonNull
  public final LinearLayout customerDetailsLayout;

  @NonNull
  public final ImageButton customerLookUpIcon;

  /**
   * Declared as a TextView, so only TextView methods are reachable through this field without a
   * further cast.
   */
  @NonNull
  public final TextView customerNameEditText;

  @NonNull
  public final TextView customerNameTextView;

  @NonNull
  public final TextView customerPhoneNumberTextView;

  /**
   * A LinearLayout container. Callers that add rows here work through the ViewGroup API it
   * inherits.
   */
  @NonNull
  public final LinearLayout emailList;

  @NonNull
  public final TextView instantFundedTextView;

  @NonNull
  public final TextView invoiceNumberTextView;

  @NonNull
  public final ImageView mapImageView;

  @NonNull
  public final TextView notesLabelTextView;

  @NonNull
  public final LinearLayout notesLayout;

  @NonNull
  public final TextView notesTextView;

  @NonNull
  public final TextView paymentLabel;

  @NonNull
  public final TextView periodDateTextView;

  @NonNull
  public final TextView periodTextView;

  @NonNull
  public final Button processOfflineTxnButton;

  /**
   * Unlike the other separator fields, which are plain View, this one is typed TextView. The view
   * under its id must therefore be a TextView for bind to succeed.
   */
  @NonNull
  public final TextView purchaseSep;

  @NonNull
  public final LinearLayout receiptItemsLinearLayout;

  @NonNull
  public final TextView receiptTotalTextView;

  @NonNull
  public final View recurSep;

  @NonNull
  public final TextView recurringCardTextView;

  @NonNull
  public final TextView recurringDetailsLabel;

  @NonNull
  public final LinearLayout recurringDetailsLayout;

  @NonNull
  public final LinearLayout recurringEnrollRow;

  @NonNull
  public final LinearLayout recurringPeriodRow;

  @NonNull
  public final TextView relatedLabelTextView;

  @NonNull
  public final TextView relatedSubtotalTextView;

  @NonNull
  public final TextView relatedTaxTextView;

  @NonNull
  public final TextView relatedTipTextView;

  @NonNull
  public final TextView relatedTotalTextView;

  @NonNull
  public final View relatedTransDivider;

  @NonNull
  public final Button relatedTransactionsButton;

  /**
   * Typed as ConstraintLayout, so bind requires the view under this id to be a ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout saleTypeBackgroundView;

  @NonNull
  public final TextView saleTypeTextView;

  @NonNull
  public final LinearLayout selectedCustomerRow;

  @NonNull
  public final View separator;

  @NonNull
  public final View sigSep;

  @NonNull
  public final View signatureDivider;

  @NonNull
  public final ImageView signatureImageView;

  @NonNull
  public final LinearLayout splitTenderPaymentsContainer;

  @NonNull
  public final LinearLayout splitTenderPaymentsList;

  @NonNull
  public final TextView subtotalTextView;

  @NonNull
  public final TextView taxTextView;

  @NonNull
  public final TextView tenderedAmountTextView;

  /**
   * Holds a nested binding rather than a View. The banner's own children are reached through that
   * binding's fields, not through lookups on this one.
   */
  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final TextView tipTextView;

  /**
   * Typed MaterialToolbar, so a plain platform Toolbar under this id would fail the type check in
   * bind.
   */
  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView totalTextView;

  @NonNull
  public final TextView transactionSourceTextView;

  @NonNull
  public final TextView transactionTimeStampTextView;

  private FragmentTransactionDetailsBinding(@NonNull FrameLayout rootView,
      @NonNull TextView achRoutingInfoTextView, @NonNull TextView authorizationNumberTextView,
      @NonNull TextView changeAmountTextView, @NonNull Button completeIncompleteSaleBtn,
      @NonNull Button completePreauthButton, @NonNull TextView creditCardDetailTextView,
      @NonNull View custSep, @NonNull TextView customerDetailsLabel,
      @NonNull LinearLayout customerDetailsLayout, @NonNull ImageButton customerLookUpIcon,
      @NonNull TextView customerNameEditText, @NonNull TextView customerNameTextView,
      @NonNull TextView customerPhoneNumberTextView, @NonNull LinearLayout emailList,
      @NonNull TextView instantFundedTextView, @NonNull TextView invoiceNumberTextView,
      @NonNull ImageView mapImageView, @NonNull TextView notesLabelTextView,
      @NonNull LinearLayout notesLayout, @NonNull TextView notesTextView,
      @NonNull TextView paymentLabel, @NonNull TextView periodDateTextView,
      @NonNull TextView periodTextView, @NonNull Button processOfflineTxnButton,
      @NonNull TextView purchaseSep, @NonNull LinearLayout receiptItemsLinearLayout,
      @NonNull TextView receiptTotalTextView, @NonNull View recurSep,
      @NonNull TextView recurringCardTextView, @NonNull TextView recurringDetailsLabel,
      @NonNull LinearLayout recurringDetailsLayout, @NonNull LinearLayout recurringEnrollRow,
      @NonNull LinearLayout recurringPeriodRow, @NonNull TextView relatedLabelTextView,
      @NonNull TextView relatedSubtotalTextView, @NonNull TextView relatedTaxTextView,
      @NonNull TextView relatedTipTextView, @NonNull TextView relatedTotalTextView,
      @NonNull View relatedTransDivider, @NonNull Button relatedTransactionsButton,
      @NonNull ConstraintLayout saleTypeBackgroundView, @NonNull TextView saleTypeTextView,
      @NonNull LinearLayout selectedCustomerRow, @NonNull View separator, @NonNull View sigSep,
      @NonNull View signatureDivider, @NonNull ImageView signatureImageView,
      @NonNull LinearLayout splitTenderPaymentsContainer,
      @NonNull LinearLayout splitTenderPaymentsList, @NonNull TextView subtotalTextView,
      @NonNull TextView taxTextView, @NonNull TextView tenderedAmountTextView,
      @NonNull TestDriveBannerLayoutBinding testDriveBanner, @NonNull TextView tipTextView,
      @NonNull MaterialToolbar toolbar, @NonNull TextView totalTextView,
      @NonNull TextView transactionSourceTextView, @NonNull TextView transactionTimeStampTextView) {
    // Each assignment stores the reference handed in by bind. No view is created or searched for
    // here, so the fields point at the same objects found in the tree.
    this.rootView = rootView;
    this.achRoutingInfoTextView = achRoutingInfoTextView;
    this.authorizationNumberTextView = authorizationNumberTextView;
    this.changeAmountTextView = changeAmountTextView;
    this.completeIncompleteSaleBtn = completeIncompleteSaleBtn;
    this.completePreauthButton = completePreauthButton;
    this.creditCardDetailTextView = creditCardDetailTextView;
    this.custSep = custSep;
    this.customerDetailsLabel = customerDetailsLabel;
    this.customerDetailsLayout = customerDetailsLayout;
    this.customerLookUpIcon = customerLookUpIcon;
    this.customerNameEditText = customerNameEditText;
    this.customerNameTextView = customerNameTextView;
    this.customerPhoneNumberTextView = customerPhoneNumberTextView;
    this.emailList = emailList;
    this.instantFundedTextView = instantFundedTextView;
    this.invoiceNumberTextView = invoiceNumberTextView;
    this.mapImageView = mapImageView;
    this.notesLabelTextView = notesLabelTextView;
    this.notesLayout = notesLayout;
    this.notesTextView = notesTextView;
    this.paymentLabel = paymentLabel;
    this.periodDateTextView = periodDateTextView;
    this.periodTextView = periodTextView;
    this.processOfflineTxnButton = processOfflineTxnButton;
    this.purchaseSep = purchaseSep;
    this.receiptItemsLinearLayout = receiptItemsLinearLayout;
    this.receiptTotalTextView = receiptTotalTextView;
    this.recurSep = recurSep;
    this.recurringCardTextView = recurringCardTextView;
    this.recurringDetailsLabel = recurringDetailsLabel;
    this.recurringDetailsLayout = recurringDetailsLayout;
    this.recurringEnrollRow = recurringEnrollRow;
    this.recurringPeriodRow = recurringPeriodRow;
    this.relatedLabelTextView = relatedLabelTextView;
    this.relatedSubtotalTextView = relatedSubtotalTextView;
    this.relatedTaxTextView = relatedTaxTextView;
    this.relatedTipTextView = relatedTipTextView;
    this.relatedTotalTextView = relatedTotalTextView;
    this.relatedTransDivider = relatedTransDivider;
    this.relatedTransactionsButton = relatedTransactionsButton;
    this.saleTypeBackgroundView = saleTypeBackgroundView;
    this.saleTypeTextView = saleTypeTextView;
    this.selectedCustomerRow = selectedCustomerRow;
    this.separator = separator;
    this.sigSep = sigSep;
    this.signatureDivider = signatureDivider;
    this.signatureImageView = signatureImageView;
    this.splitTenderPaymentsContainer = splitTenderPaymentsContainer;
    this.splitTenderPaymentsList = splitTenderPaymentsList;
    this.subtotalTextView = subtotalTextView;
    this.taxTextView = taxTextView;
    this.tenderedAmountTextView = tenderedAmountTextView;
    // Stores the nested binding that bind built from the banner view, not the banner view itself.
    this.testDriveBanner = testDriveBanner;
    this.tipTextView = tipTextView;
    this.toolbar = toolbar;
    this.totalTextView = totalTextView;
    this.transactionSourceTextView = transactionSourceTextView;
    this.transactionTimeStampTextView = transactionTimeStampTextView;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower FrameLayout return type. Callers get the
   * concrete root class without casting.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * A convenience overload for callers with no parent. Because the parent is null, LayoutInflater
   * cannot generate layout params for the root, so the root's own layout_ attributes have no
   * effect until the caller places it in a container.
   */
  @NonNull
  public static FragmentTransactionDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false. The null parent is safe here because addView is
    // never reached when attachToParent is false.
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent may be null only when attachToParent is false. Otherwise the addView call
   * below throws a NullPointerException.
   */
  @NonNull
  public static FragmentTransactionDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater, even when the caller asked to attach. The parent is
    // used here only to build the root's layout params, and attaching is done separately below.
    View root = inflater.inflate(R.layout.fragment_transaction_details, parent, false);
    // Attaching happens before bind runs. If bind then throws for a missing view, the root has
    // already been added to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Returns the result of bind on the freshly inflated root. Both inflate overloads therefore
    // share bind's checks and failure behaviour.
    return bind(root);
  }

  /**
   * Also usable on a root inflated elsewhere, for example one a fragment inflated itself. The root
   * must be a FrameLayout, or the cast before construction throws a ClassCastException.
   */
  @NonNull
  public static FragmentTransactionDetailsBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // A labeled block: the only normal way out is the return at its end, so reaching the code
    // after the block means some lookup broke out. The label and the later String variable share a
    // name, which Java allows because labels and variables live in separate namespaces.
    missingId:
    {
      // id is assigned before each lookup, so at the moment of a break it names exactly the view
      // that was not found.
      id = R.id.achRoutingInfoTextView;
      // findChildViewById is generic in its return type, so the cast to TextView happens at this
      // assignment. A view of another class under this id throws a ClassCastException here, not a
      // NullPointerException.
      TextView achRoutingInfoTextView = ViewBindings.findChildViewById(rootView, id);
      if (achRoutingInfoTextView == null) {
        // For example, if the tree lacks only customerDetailsLabel, the seven earlier lookups
        // succeed, id holds R.id.customerDetailsLabel at this kind of break, and every later
        // lookup is skipped.
        break missingId;
      }

      id = R.id.authorizationNumberTextView;
      TextView authorizationNumberTextView = ViewBindings.findChildViewById(rootView, id);
      if (authorizationNumberTextView == null) {
        break missingId;
      }

      id = R.id.changeAmountTextView;
      TextView changeAmountTextView = ViewBindings.findChildViewById(rootView, id);
      if (changeAmountTextView == null) {
        break missingId;
      }

      id = R.id.completeIncompleteSaleBtn;
      Button completeIncompleteSaleBtn = ViewBindings.findChildViewById(rootView, id);
      if (completeIncompleteSaleBtn == null) {
        break missingId;
      }

      id = R.id.completePreauthButton;
      Button completePreauthButton = ViewBindings.findChildViewById(rootView, id);
      if (completePreauthButton == null) {
        break missingId;
      }

      id = R.id.creditCardDetailTextView;
      TextView creditCardDetailTextView = ViewBindings.findChildViewById(rootView, id);
      if (creditCardDetailTextView == null) {
        break missingId;
      }

      // The separator views are fetched as plain View, so any view class under these ids passes
      // the type check.
      id = R.id.custSep;
      View custSep = ViewBindings.findChildViewById(rootView, id);
      if (custSep == null) {
        break missingId;
      }

      id = R.id.customerDetailsLabel;
      TextView customerDetailsLabel = ViewBindings.findChildViewById(rootView, id);
      if (customerDetailsLabel == null) {
        break missingId;
      }

      id = R.id.customerDetailsLayout;
      LinearLayout customerDetailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (customerDetailsLayout == null) {
        break missingId;
      }

      id = R.id.customerLookUpIcon;
      ImageButton customerLookUpIcon = ViewBindings.findChildViewById(rootView, id);
      if (customerLookUpIcon == null) {
        break missingId;
      }

      id = R.id.customerNameEditText;
      TextView customerNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (customerNameEditText == null) {
        break missingId;
      }

      id = R.id.customerNameTextView;
      TextView customerNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (customerNameTextView == null) {
        break missingId;
      }

      id = R.id.customerPhoneNumberTextView;
      TextView customerPhoneNumberTextView = ViewBindings.findChildViewById(rootView, id);
      if (customerPhoneNumberTextView == null) {
        break missingId;
      }

      id = R.id.emailList;
      LinearLayout emailList = ViewBindings.findChildViewById(rootView, id);
      if (emailList == null) {
        break missingId;
      }

      id = R.id.instantFundedTextView;
      TextView instantFundedTextView = ViewBindings.findChildViewById(rootView, id);
      if (instantFundedTextView == null) {
        break missingId;
      }

      id = R.id.invoiceNumberTextView;
      TextView invoiceNumberTextView = ViewBindings.findChildViewById(rootView, id);
      if (invoiceNumberTextView == null) {
        break missingId;
      }

      id = R.id.mapImageView;
      ImageView mapImageView = ViewBindings.findChildViewById(rootView, id);
      if (mapImageView == null) {
        break missingId;
      }

      id = R.id.notesLabelTextView;
      TextView notesLabelTextView = ViewBindings.findChildViewById(rootView, id);
      if (notesLabelTextView == null) {
        break missingId;
      }

      id = R.id.notesLayout;
      LinearLayout notesLayout = ViewBindings.findChildViewById(rootView, id);
      if (notesLayout == null) {
        break missingId;
      }

      id = R.id.notesTextView;
      TextView notesTextView = ViewBindings.findChildViewById(rootView, id);
      if (notesTextView == null) {
        break missingId;
      }

      id = R.id.paymentLabel;
      TextView paymentLabel = ViewBindings.findChildViewById(rootView, id);
      if (paymentLabel == null) {
        break missingId;
      }

      id = R.id.periodDateTextView;
      TextView periodDateTextView = ViewBindings.findChildViewById(rootView, id);
      if (periodDateTextView == null) {
        break missingId;
      }

      id = R.id.periodTextView;
      TextView periodTextView = ViewBindings.findChildViewById(rootView, id);
      if (periodTextView == null) {
        break missingId;
      }

      id = R.id.processOfflineTxnButton;
      Button processOfflineTxnButton = ViewBindings.findChildViewById(rootView, id);
      if (processOfflineTxnButton == null) {
        break missingId;
      }

      // Looked up as a TextView to match its field, so this id must point at a TextView in the
      // layout.
      id = R.id.purchaseSep;
      TextView purchaseSep = ViewBindings.findChildViewById(rootView, id);
      if (purchaseSep == null) {
        break missingId;
      }

      id = R.id.receiptItemsLinearLayout;
      LinearLayout receiptItemsLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (receiptItemsLinearLayout == null) {
        break missingId;
      }

      id = R.id.receiptTotalTextView;
      TextView receiptTotalTextView = ViewBindings.findChildViewById(rootView, id);
      if (receiptTotalTextView == null) {
        break missingId;
      }

      id = R.id.recurSep;
      View recurSep = ViewBindings.findChildViewById(rootView, id);
      if (recurSep == null) {
        break missingId;
      }

      id = R.id.recurringCardTextView;
      TextView recurringCardTextView = ViewBindings.findChildViewById(rootView, id);
      if (recurringCardTextView == null) {
        break missingId;
      }

      id = R.id.recurringDetailsLabel;
      TextView recurringDetailsLabel = ViewBindings.findChildViewById(rootView, id);
      if (recurringDetailsLabel == null) {
        break missingId;
      }

      id = R.id.recurringDetailsLayout;
      LinearLayout recurringDetailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (recurringDetailsLayout == null) {
        break missingId;
      }

      id = R.id.recurringEnrollRow;
      LinearLayout recurringEnrollRow = ViewBindings.findChildViewById(rootView, id);
      if (recurringEnrollRow == null) {
        break missingId;
      }

      id = R.id.recurringPeriodRow;
      LinearLayout recurringPeriodRow = ViewBindings.findChildViewById(rootView, id);
      if (recurringPeriodRow == null) {
        break missingId;
      }

      id = R.id.relatedLabelTextView;
      TextView relatedLabelTextView = ViewBindings.findChildViewById(rootView, id);
      if (relatedLabelTextView == null) {
        break missingId;
      }

      id = R.id.relatedSubtotalTextView;
      TextView relatedSubtotalTextView = ViewBindings.findChildViewById(rootView, id);
      if (relatedSubtotalTextView == null) {
        break missingId;
      }

      id = R.id.relatedTaxTextView;
      TextView relatedTaxTextView = ViewBindings.findChildViewById(rootView, id);
      if (relatedTaxTextView == null) {
        break missingId;
      }

      id = R.id.relatedTipTextView;
      TextView relatedTipTextView = ViewBindings.findChildViewById(rootView, id);
      if (relatedTipTextView == null) {
        break missingId;
      }

      id = R.id.relatedTotalTextView;
      TextView relatedTotalTextView = ViewBindings.findChildViewById(rootView, id);
      if (relatedTotalTextView == null) {
        break missingId;
      }

      id = R.id.relatedTransDivider;
      View relatedTransDivider = ViewBindings.findChildViewById(rootView, id);
      if (relatedTransDivider == null) {
        break missingId;
      }

      id = R.id.relatedTransactionsButton;
      Button relatedTransactionsButton = ViewBindings.findChildViewById(rootView, id);
      if (relatedTransactionsButton == null) {
        break missingId;
      }

      // The assignment enforces that this id belongs to a ConstraintLayout.
      id = R.id.saleTypeBackgroundView;
      ConstraintLayout saleTypeBackgroundView = ViewBindings.findChildViewById(rootView, id);
      if (saleTypeBackgroundView == null) {
        break missingId;
      }

      id = R.id.saleTypeTextView;
      TextView saleTypeTextView = ViewBindings.findChildViewById(rootView, id);
      if (saleTypeTextView == null) {
        break missingId;
      }

      id = R.id.selectedCustomerRow;
      LinearLayout selectedCustomerRow = ViewBindings.findChildViewById(rootView, id);
      if (selectedCustomerRow == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.sigSep;
      View sigSep = ViewBindings.findChildViewById(rootView, id);
      if (sigSep == null) {
        break missingId;
      }

      id = R.id.signatureDivider;
      View signatureDivider = ViewBindings.findChildViewById(rootView, id);
      if (signatureDivider == null) {
        break missingId;
      }

      id = R.id.signatureImageView;
      ImageView signatureImageView = ViewBindings.findChildViewById(rootView, id);
      if (signatureImageView == null) {
        break missingId;
      }

      id = R.id.splitTenderPaymentsContainer;
      LinearLayout splitTenderPaymentsContainer = ViewBindings.findChildViewById(rootView, id);
      if (splitTenderPaymentsContainer == null) {
        break missingId;
      }

      id = R.id.splitTenderPaymentsList;
      LinearLayout splitTenderPaymentsList = ViewBindings.findChildViewById(rootView, id);
      if (splitTenderPaymentsList == null) {
        break missingId;
      }

      id = R.id.subtotalTextView;
      TextView subtotalTextView = ViewBindings.findChildViewById(rootView, id);
      if (subtotalTextView == null) {
        break missingId;
      }

      id = R.id.taxTextView;
      TextView taxTextView = ViewBindings.findChildViewById(rootView, id);
      if (taxTextView == null) {
        break missingId;
      }

      id = R.id.tenderedAmountTextView;
      TextView tenderedAmountTextView = ViewBindings.findChildViewById(rootView, id);
      if (tenderedAmountTextView == null) {
        break missingId;
      }

      // The resource id uses underscores, while the field and local variable are named in camel
      // case. The id name is what the layout must contain.
      id = R.id.test_drive_banner;
      // Fetched as a generic View first, because the field type is a binding and not a view class.
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBanner == null) {
        break missingId;
      }
      // Runs before the remaining lookups. Anything the nested bind does on its own therefore
      // happens before tipTextView and the later ids are checked.
      TestDriveBannerLayoutBinding binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);

      id = R.id.tipTextView;
      TextView tipTextView = ViewBindings.findChildViewById(rootView, id);
      if (tipTextView == null) {
        break missingId;
      }

      // The assignment requires this view to be a MaterialToolbar, as the field type demands.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.totalTextView;
      TextView totalTextView = ViewBindings.findChildViewById(rootView, id);
      if (totalTextView == null) {
        break missingId;
      }

      id = R.id.transactionSourceTextView;
      TextView transactionSourceTextView = ViewBindings.findChildViewById(rootView, id);
      if (transactionSourceTextView == null) {
        break missingId;
      }

      id = R.id.transactionTimeStampTextView;
      TextView transactionTimeStampTextView = ViewBindings.findChildViewById(rootView, id);
      if (transactionTimeStampTextView == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null. The cast of rootView is the last type
      // check, and it throws a ClassCastException if the root is not a FrameLayout.
      return new FragmentTransactionDetailsBinding((FrameLayout) rootView, achRoutingInfoTextView,
          authorizationNumberTextView, changeAmountTextView, completeIncompleteSaleBtn,
          completePreauthButton, creditCardDetailTextView, custSep, customerDetailsLabel,
          customerDetailsLayout, customerLookUpIcon, customerNameEditText, customerNameTextView,
          customerPhoneNumberTextView, emailList, instantFundedTextView, invoiceNumberTextView,
          mapImageView, notesLabelTextView, notesLayout, notesTextView, paymentLabel,
          periodDateTextView, periodTextView, processOfflineTxnButton, purchaseSep,
          receiptItemsLinearLayout, receiptTotalTextView, recurSep, recurringCardTextView,
          recurringDetailsLabel, recurringDetailsLayout, recurringEnrollRow, recurringPeriodRow,
          relatedLabelTextView, relatedSubtotalTextView, relatedTaxTextView, relatedTipTextView,
          relatedTotalTextView, relatedTransDivider, relatedTransactionsButton, saleTypeBackgroundView,
          saleTypeTextView, selectedCustomerRow, separator, sigSep, signatureDivider,
          signatureImageView, splitTenderPaymentsContainer, splitTenderPaymentsList,
          subtotalTextView, taxTextView, tenderedAmountTextView, binding_testDriveBanner, tipTextView,
          toolbar, totalTextView, transactionSourceTextView, transactionTimeStampTextView);
    }
    // Converts the numeric id of the first missing view into its full resource name, of the form
    // package:id/entry, for example one ending in id/toolbar when the toolbar is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null, so callers never receive a binding with unset fields.
    // Only the first missing view is reported, and restoring it may expose the next missing one on
    // the following run.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
