/*
 * Binds the views of the fragment_st_payment_details layout to typed final fields, so callers
 * reach each widget without repeated lookups. Control runs from either inflate overload into bind.
 * bind looks up every child id and passes the results to the private constructor. If a required
 * view is absent, bind stops at the first missing id and throws a NullPointerException that names
 * that id's resource. saleHeader is the one lookup allowed to fail and is stored as null. The
 * included testDriveBanner view is wrapped in its own binding object. getRoot hands back the root
 * FrameLayout for the caller to display.
 */
package com.jalrorex.paengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.paengine.R;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

/**
 * Holds references to the widgets of one inflated layout. Because the constructor is private,
 * instances come only from bind, directly or through inflate, so every field except saleHeader is
 * guaranteed non-null once an instance exists.
 */
public final class FragmentStPaymentDetailsBinding implements ViewBinding {
  /**
   * The root of the inflated hierarchy, returned by getRoot. bind casts the view it receives to
   * FrameLayout, so the layout's root must be a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView authorizationNumberTextView;

  @NonNull
  public final LinearLayout cashChangeAmountLayout;

  @NonNull
  public final LinearLayout cashPaymentTotalLinearLayout;

  @NonNull
  public final LinearLayout cashTenderedAmountLayout;

  @NonNull
  public final LinearLayout ccSubtotalLayout;

  @NonNull
  public final TextView ccSubtotalTotalTextView;

  @NonNull
  public final LinearLayout ccTiplayout;

  @NonNull
  public final TextView ccTotalLabelTextView;

  @NonNull
  public final LinearLayout ccTotalLayout;

  @NonNull
  public final TextView ccTotalTextView;

  @NonNull
  public final TextView changeAmountLabelTextView;

  @NonNull
  public final TextView changeAmountTextView;

  @NonNull
  public final TextView creditCardDetailTextView;

  @NonNull
  public final TextView customerDetailsLabel;

  @NonNull
  public final LinearLayout customerDetailsLayout;

  @NonNull
  public final TextView customerEmailTextView;

  @NonNull
  public final ImageButton customerLookUpIcon;

  @NonNull
  public final TextView customerNameEditText;

  @NonNull
  public final TextView customerNameTextView;

  @NonNull
  public final TextView customerPhoneNumberTextView;

  @NonNull
  public final TextView invoiceNumberTextView;

  @NonNull
  public final TextView notesLabelTextView;

  @NonNull
  public final LinearLayout notesLayout;

  @NonNull
  public final TextView notesTextView;

  @NonNull
  public final TextView paymentTotalLabelTextView;

  @NonNull
  public final TextView paymentTotalTextView;

  /**
   * The only nullable field. bind does not fail when this view is absent from the inflated layout,
   * so callers must null-check it before use.
   */
  @Nullable
  public final LinearLayout saleHeader;

  @NonNull
  public final TextView saleTypeTextView;

  @NonNull
  public final LinearLayout selectedCustomerRow;

  @NonNull
  public final View signatureDivider;

  /**
   * The type is written fully qualified because ImageView is not among the imports. The widget
   * behaves like any other ImageView.
   */
  @NonNull
  public final android.widget.ImageView signatureImageView;

  @NonNull
  public final TextView subtotalLabelTextView;

  @NonNull
  public final TextView tenderedAmountLabelTextView;

  @NonNull
  public final TextView tenderedAmountTextView;

  /**
   * Holds a binding object built from the included banner view rather than the View itself, so the
   * banner's own children are reached through this object.
   */
  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final TextView tipLabelTextView;

  @NonNull
  public final TextView tipTextView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView totalTextView;

  @NonNull
  public final TextView transactionSourceTextView;

  @NonNull
  public final TextView transactionTimeStampTextView;

  /**
   * Only stores each reference, in the same order as the field declarations. bind is the sole
   * caller and must pass arguments in exactly this order, because many neighbouring parameters
   * share a type and a swap would compile silently.
   */
  private FragmentStPaymentDetailsBinding(@NonNull FrameLayout rootView,
      @NonNull TextView authorizationNumberTextView, @NonNull LinearLayout cashChangeAmountLayout,
      @NonNull LinearLayout cashPaymentTotalLinearLayout,
      @NonNull LinearLayout cashTenderedAmountLayout, @NonNull LinearLayout ccSubtotalLayout,
      @NonNull TextView ccSubtotalTotalTextView, @NonNull LinearLayout ccTiplayout,
      @NonNull TextView ccTotalLabelTextView, @NonNull LinearLayout ccTotalLayout,
      @NonNull TextView ccTotalTextView, @NonNull TextView changeAmountLabelTextView,
      @NonNull TextView changeAmountTextView, @NonNull TextView creditCardDetailTextView,
      @NonNull TextView customerDetailsLabel, @NonNull LinearLayout customerDetailsLayout,
      @NonNull TextView customerEmailTextView, @NonNull ImageButton customerLookUpIcon,
      @NonNull TextView customerNameEditText, @NonNull TextView customerNameTextView,
      @NonNull TextView customerPhoneNumberTextView, @NonNull TextView invoiceNumberTextView,
      @NonNull TextView notesLabelTextView, @NonNull LinearLayout notesLayout,
      @NonNull TextView notesTextView, @NonNull TextView paymentTotalLabelTextView,
      @NonNull TextView paymentTotalTextView, @Nullable LinearLayout saleHeader,
      @NonNull TextView saleTypeTextView, @NonNull LinearLayout selectedCustomerRow,
      @NonNull View signatureDivider, @NonNull android.widget.ImageView signatureImageView,
      @NonNull TextView subtotalLabelTextView, @NonNull TextView tenderedAmountLabelTextView,
      @NonNull TextView tenderedAmountTextView, @NonNull TestDriveBannerLayoutBinding testDriveBanner,
      @NonNull TextView tipLabelTextView, @NonNull TextView tipTextView,
      @NonNull MaterialToolbar toolbar, @NonNull TextView totalTextView,
      @NonNull TextView transactionSourceTextView,
      @NonNull TextView transactionTimeStampTextView) {
    this.rootView = rootView;
    this.authorizationNumberTextView = authorizationNumberTextView;
    this.cashChangeAmountLayout = cashChangeAmountLayout;
    this.cashPaymentTotalLinearLayout = cashPaymentTotalLinearLayout;
    this.cashTenderedAmountLayout = cashTenderedAmountLayout;
    this.ccSubtotalLayout = ccSubtotalLayout;
    this.ccSubtotalTotalTextView = ccSubtotalTotalTextView;
    this.ccTiplayout = ccTiplayout;
    this.ccTotalLabelTextView = ccTotalLabelTextView;
    this.ccTotalLayout = ccTotalLayout;
    this.ccTotalTextView = ccTotalTextView;
    this.changeAmountLabelTextView = changeAmountLabelTextView;
    this.changeAmountTextView = changeAmountTextView;
    this.creditCardDetailTextView = creditCardDetailTextView;
    this.customerDetailsLabel = customerDetailsLabel;
    this.customerDetailsLayout = customerDetailsLayout;
    this.customerEmailTextView = customerEmailTextView;
    this.customerLookUpIcon = customerLookUpIcon;
    this.customerNameEditText = customerNameEditText;
    this.customerNameTextView = customerNameTextView;
    this.customerPhoneNumberTextView = customerPhoneNumberTextView;
    this.invoiceNumberTextView = invoiceNumberTextView;
    this.notesLabelTextView = notesLabelTextView;
    this.notesLayout = notesLayout;
    this.notesTextView = notesTextView;
    this.paymentTotalLabelTextView = paymentTotalLabelTextView;
    this.paymentTotalTextView = paymentTotalTextView;
    this.saleHeader = saleHeader;
    this.saleTypeTextView = saleTypeTextView;
    this.selectedCustomerRow = selectedCustomerRow;
    this.signatureDivider = signatureDivider;
    this.signatureImageView = signatureImageView;
    this.subtotalLabelTextView = subtotalLabelTextView;
    this.tenderedAmountLabelTextView = tenderedAmountLabelTextView;
    this.tenderedAmountTextView = tenderedAmountTextView;
    this.testDriveBanner = testDriveBanner;
    this.tipLabelTextView = tipLabelTextView;
    this.tipTextView = tipTextView;
    this.toolbar = toolbar;
    this.totalTextView = totalTextView;
    this.transactionSourceTextView = transactionSourceTextView;
    this.transactionTimeStampTextView = transactionTimeStampTextView;
  }

  /**
   * Narrows the ViewBinding return type to FrameLayout, so callers get the concrete root type
   * without a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching. No parent layout parameters are applied to the
   * root, and the caller must add getRoot() to a container itself.
   */
  @NonNull
  public static FragmentStPaymentDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout, optionally adds it to parent, then binds its children. The parent, when
   * given, lets the inflater build layout parameters for the root.
   */
  @NonNull
  public static FragmentStPaymentDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater and attaches manually below. With true,
    // LayoutInflater.inflate would return the parent instead of the layout's root, and bind would
    // then search the wrong view.
    View root = inflater.inflate(R.layout.fragment_st_payment_details, parent, false);
    // attachToParent set to true requires a non-null parent. Otherwise the addView call throws a
    // NullPointerException before any binding happens.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after attachment, so a missing-view failure leaves the already-attached root
    // inside parent.
    return bind(root);
  }

  /**
   * Resolves every child view of an already inflated root in a fixed order. It returns a fully
   * populated binding, or throws for the first required id it cannot find. Nothing is cached, so
   * each call performs all lookups again.
   */
  @NonNull
  public static FragmentStPaymentDetailsBinding bind(@NonNull View rootView) {
    // Records the id currently being looked up. After a break it therefore names the view that was
    // missing, which the error path after the block reports.
    int id;
    // A labeled block acting as a single exit. Every failed lookup breaks out past the return
    // statement to the exception code, avoidingforty-odd separate throw sites.
    missingId: {
      id = R.id.authorizationNumberTextView;
      // The lookup searches rootView's children by id and returns null when none matches. The
      // target type is inferred from the variable, so a view of the wrong class fails with a
      // ClassCastException here rather than yielding null.
      TextView authorizationNumberTextView = ViewBindings.findChildViewById(rootView, id);
      if (authorizationNumberTextView == null) {
        break missingId;
      }

      id = R.id.cashChangeAmountLayout;
      LinearLayout cashChangeAmountLayout = ViewBindings.findChildViewById(rootView, id);
      if (cashChangeAmountLayout == null) {
        break missingId;
      }

      id = R.id.cashPaymentTotalLinearLayout;
      LinearLayout cashPaymentTotalLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (cashPaymentTotalLinearLayout == null) {
        break missingId;
      }

      id = R.id.cashTenderedAmountLayout;
      LinearLayout cashTenderedAmountLayout = ViewBindings.findChildViewById(rootView, id);
      if (cashTenderedAmountLayout == null) {
        break missingId;
      }

      id = R.id.ccSubtotalLayout;
      LinearLayout ccSubtotalLayout = ViewBindings.findChildViewById(rootView, id);
      if (ccSubtotalLayout == null) {
        break missingId;
      }

      id = R.id.ccSubtotalTotalTextView;
      TextView ccSubtotalTotalTextView = ViewBindings.findChildViewById(rootView, id);
      if (ccSubtotalTotalTextView == null) {
        break missingId;
      }

      id = R.id.ccTiplayout;
      LinearLayout ccTiplayout = ViewBindings.findChildViewById(rootView, id);
      if (ccTiplayout == null) {
        break missingId;
      }

      id = R.id.ccTotalLabelTextView;
      TextView ccTotalLabelTextView = ViewBindings.findChildViewById(rootView, id);
      if (ccTotalLabelTextView == null) {
        break missingId;
      }

      id = R.id.ccTotalLayout;
      LinearLayout ccTotalLayout = ViewBindings.findChildViewById(rootView, id);
      if (ccTotalLayout == null) {
        break missingId;
      }

      id = R.id.ccTotalTextView;
      TextView ccTotalTextView = ViewBindings.findChildViewById(rootView, id);
      if (ccTotalTextView == null) {
        break missingId;
      }

      id = R.id.changeAmountLabelTextView;
      TextView changeAmountLabelTextView = ViewBindings.findChildViewById(rootView, id);
      if (changeAmountLabelTextView == null) {
        break missingId;
      }

      id = R.id.changeAmountTextView;
      TextView changeAmountTextView = ViewBindings.findChildViewById(rootView, id);
      if (changeAmountTextView == null) {
        break missingId;
      }

      id = R.id.creditCardDetailTextView;
      TextView creditCardDetailTextView = ViewBindings.findChildViewById(rootView, id);
      if (creditCardDetailTextView == null) {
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

      id = R.id.customerEmailTextView;
      TextView customerEmailTextView = ViewBindings.findChildViewById(rootView, id);
      if (customerEmailTextView == null) {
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

      id = R.id.invoiceNumberTextView;
      TextView invoiceNumberTextView = ViewBindings.findChildViewById(rootView, id);
      if (invoiceNumberTextView == null) {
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

      id = R.id.paymentTotalLabelTextView;
      TextView paymentTotalLabelTextView = ViewBindings.findChildViewById(rootView, id);
      if (paymentTotalLabelTextView == null) {
        break missingId;
      }

      id = R.id.paymentTotalTextView;
      TextView paymentTotalTextView = ViewBindings.findChildViewById(rootView, id);
      if (paymentTotalTextView == null) {
        break missingId;
      }

      // Looked up without updating id and without a break. A missing sale header just leaves the
      // field null, and a later failure still reports the correct id instead of this one.
      LinearLayout saleHeader = ViewBindings.findChildViewById(rootView, R.id.saleHeader);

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

      // Typed as plain View, so any widget class with this id satisfies the lookup.
      id = R.id.signatureDivider;
      View signatureDivider = ViewBindings.findChildViewById(rootView, id);
      if (signatureDivider == null) {
        break missingId;
      }

      id = R.id.signatureImageView;
      android.widget.ImageView signatureImageView = ViewBindings.findChildViewById(rootView, id);
      if (signatureImageView == null) {
        break missingId;
      }

      id = R.id.subtotalLabelTextView;
      TextView subtotalLabelTextView = ViewBindings.findChildViewById(rootView, id);
      if (subtotalLabelTextView == null) {
        break missingId;
      }

      id = R.id.tenderedAmountLabelTextView;
      TextView tenderedAmountLabelTextView = ViewBindings.findChildViewById(rootView, id);
      if (tenderedAmountLabelTextView == null) {
        break missingId;
      }

      id = R.id.tenderedAmountTextView;
      TextView tenderedAmountTextView = ViewBindings.findChildViewById(rootView, id);
      if (tenderedAmountTextView == null) {
        break missingId;
      }

      id = R.id.testDriveBanner;
      // Found as a generic View first. The null check must come before wrapping, so the nested
      // bind below always receives a real view.
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBanner == null) {
        break missingId;
      }
      // Wraps the included view in its own binding, and the constructor stores this object in
      // place of the raw View.
      TestDriveBannerLayoutBinding binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);

      id = R.id.tipLabelTextView;
      TextView tipLabelTextView = ViewBindings.findChildViewById(rootView, id);
      if (tipLabelTextView == null) {
        break missingId;
      }

      id = R.id.tipTextView;
      TextView tipTextView = ViewBindings.findChildViewById(rootView, id);
      if (tipTextView == null) {
        break missingId;
      }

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

      // Last required lookup. Reaching the return below means every non-nullable field has a
      // value.
      id = R.id.transactionTimeStampTextView;
      TextView transactionTimeStampTextView = ViewBindings.findChildViewById(rootView, id);
      if (transactionTimeStampTextView == null) {
        break missingId;
      }

      // The cast happens only after all lookups succeed. A root that is not a FrameLayout
      // therefore throws ClassCastException here rather than the missing-view error. The arguments
      // follow the constructor's parameter order.
      return new FragmentStPaymentDetailsBinding((FrameLayout) rootView,
          authorizationNumberTextView, cashChangeAmountLayout, cashPaymentTotalLinearLayout,
          cashTenderedAmountLayout, ccSubtotalLayout, ccSubtotalTotalTextView, ccTiplayout,
          ccTotalLabelTextView, ccTotalLayout, ccTotalTextView, changeAmountLabelTextView,
          changeAmountTextView, creditCardDetailTextView, customerDetailsLabel,
          customerDetailsLayout, customerEmailTextView, customerLookUpIcon, customerNameEditText,
          customerNameTextView, customerPhoneNumberTextView, invoiceNumberTextView,
          notesLabelTextView, notesLayout, notesTextView, paymentTotalLabelTextView,
          paymentTotalTextView, saleHeader, saleTypeTextView, selectedCustomerRow,
          signatureDivider, signatureImageView, subtotalLabelTextView, tenderedAmountLabelTextView,
          tenderedAmountTextView, binding_testDriveBanner, tipLabelTextView, tipTextView, toolbar,
          totalTextView, transactionSourceTextView, transactionTimeStampTextView);
    }
    // Reached only through a break, when id holds the failed lookup. getResourceName turns the
    // numeric id into its package:type/name form; for example, a missing toolbar yields a name
    // ending in id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    // Signals the failure as a NullPointerException whose message carries the resource name, so a
    // layout lacking a required id fails as soon as bind is called.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
