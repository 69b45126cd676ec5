/*
 * Binds the views of the activity_receipt_options_terminal layout to typed fields, so callers can
 * reach them without repeating id lookups. An instance comes either from an inflate overload,
 * which builds the view tree and then delegates to bind, or from bind called directly on a tree
 * that is already inflated. bind looks up every required id beneath the root, wraps the two
 * included sub-layouts in their own binding classes, and only then calls the private constructor,
 * so no instance ever exists with a null field. Any absent view aborts binding with a
 * NullPointerException naming that id.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.panywhere.presentation.databinding.EnrollLoyaltyProgramToggleLayoutBinding;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;
import com.jalrorex.presentation.views.CustomEditText;

/**
 * Holds one reference per required view. The fields are final and filled once by the constructor,
 * so a binding always reflects exactly the tree it was built from.
 */
public final class ActivityReceiptOptionsTerminalBinding implements ViewBinding {
  /**
   * The inflated layout root, kept private and exposed only through getRoot. bind casts it to
   * RelativeLayout, so the layout's top element must be one.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonSendReceipt;

  @NonNull
  public final ImageView custLabel;

  @NonNull
  public final EditText customerFirstName;

  @NonNull
  public final FrameLayout customerInfoFieldsFL;

  @NonNull
  public final EditText customerLastName;

  @NonNull
  public final ImageButton customerLookUpIcon;

  @NonNull
  public final TextView dueAmount;

  @NonNull
  public final CustomEditText emailAddress;

  @NonNull
  public final RelativeLayout emailAddressRow;

  @NonNull
  public final SwitchCompat emailAddressSwitch;

  @NonNull
  public final ImageView emailLabel;

  /**
   * Not a view but the binding of an included sub-layout; the views inside that include are
   * reached through its own fields.
   */
  @NonNull
  public final EnrollLoyaltyProgramToggleLayoutBinding enrollLoyaltyProgramLayout;

  @NonNull
  public final LinearLayout esnInvoiceLL;

  @NonNull
  public final ImageView esnLabel;

  @NonNull
  public final ImageView invoiceLabel;

  @NonNull
  public final TextView invoiceNoteTV;

  @NonNull
  public final CustomEditText invoiceNumberEditText;

  @NonNull
  public final TextView loadingText;

  @NonNull
  public final RelativeLayout optionalInvoiceRow;

  @NonNull
  public final LinearLayout printerContainer;

  @NonNull
  public final LinearLayout printerLoadingContainer;

  @NonNull
  public final TextView privacyPolicy;

  @NonNull
  public final LinearLayout privacyPolicyRow;

  @NonNull
  public final TextView receiptESN;

  @NonNull
  public final RelativeLayout receiptESNRow;

  @NonNull
  public final ImageView scanESNView;

  @NonNull
  public final CustomEditText smsField;

  @NonNull
  public final ImageView smsLabel;

  @NonNull
  public final RelativeLayout smsRow;

  @NonNull
  public final SwitchCompat smsSwitch;

  @NonNull
  public final TextView smsTerms;

  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final RelativeLayout titleRL;

  @NonNull
  public final TextView titleTV;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private, so instances come only from bind, after every argument has been checked for null. The
   * constructor itself checks nothing and only stores the references.
   */
  private ActivityReceiptOptionsTerminalBinding(@NonNull RelativeLayout rootView,
      @NonNull Button buttonSendReceipt, @NonNull ImageView custLabel,
      @NonNull EditText customerFirstName, @NonNull FrameLayout customerInfoFieldsFL,
      @NonNull EditText customerLastName, @NonNull ImageButton customerLookUpIcon,
      @NonNull TextView dueAmount, @NonNull CustomEditText emailAddress,
      @NonNull RelativeLayout emailAddressRow, @NonNull SwitchCompat emailAddressSwitch,
      @NonNull ImageView emailLabel,
      @NonNull EnrollLoyaltyProgramToggleLayoutBinding enrollLoyaltyProgramLayout,
      @NonNull LinearLayout esnInvoiceLL, @NonNull ImageView esnLabel, @NonNull ImageView invoiceLabel,
      @NonNull TextView invoiceNoteTV, @NonNull CustomEditText invoiceNumberEditText,
      @NonNull TextView loadingText, @NonNull RelativeLayout optionalInvoiceRow,
      @NonNull LinearLayout printerContainer, @NonNull LinearLayout printerLoadingContainer,
      @NonNull TextView privacyPolicy, @NonNull LinearLayout privacyPolicyRow,
      @NonNull TextView receiptESN, @NonNull RelativeLayout receiptESNRow,
      @NonNull ImageView scanESNView, @NonNull CustomEditText smsField, @NonNull ImageView smsLabel,
      @NonNull RelativeLayout smsRow, @NonNull SwitchCompat smsSwitch, @NonNull TextView smsTerms,
      @NonNull TestDriveBannerLayoutBinding testDriveBanner, @NonNull RelativeLayout titleRL,
      @NonNull TextView titleTV, @NonNull MaterialToolbar toolbar) {
    // Plain assignments in declaration order, with no copying or validation, because bind has
    // already rejected nulls.
    this.rootView = rootView;
    this.buttonSendReceipt = buttonSendReceipt;
    this.custLabel = custLabel;
    this.customerFirstName = customerFirstName;
    this.customerInfoFieldsFL = customerInfoFieldsFL;
    this.customerLastName = customerLastName;
    this.customerLookUpIcon = customerLookUpIcon;
    this.dueAmount = dueAmount;
    this.emailAddress = emailAddress;
    this.emailAddressRow = emailAddressRow;
    this.emailAddressSwitch = emailAddressSwitch;
    this.emailLabel = emailLabel;
    this.enrollLoyaltyProgramLayout = enrollLoyaltyProgramLayout;
    this.esnInvoiceLL = esnInvoiceLL;
    this.esnLabel = esnLabel;
    this.invoiceLabel = invoiceLabel;
    this.invoiceNoteTV = invoiceNoteTV;
    this.invoiceNumberEditText = invoiceNumberEditText;
    this.loadingText = loadingText;
    this.optionalInvoiceRow = optionalInvoiceRow;
    this.printerContainer = printerContainer;
    this.printerLoadingContainer = printerLoadingContainer;
    this.privacyPolicy = privacyPolicy;
    this.privacyPolicyRow = privacyPolicyRow;
    this.receiptESN = receiptESN;
    this.receiptESNRow = receiptESNRow;
    this.scanESNView = scanESNView;
    this.smsField = smsField;
    this.smsLabel = smsLabel;
    this.smsRow = smsRow;
    this.smsSwitch = smsSwitch;
    this.smsTerms = smsTerms;
    this.testDriveBanner = testDriveBanner;
    this.titleRL = titleRL;
    this.titleTV = titleTV;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same root that was passed to bind, typed as RelativeLayout; this is the view to
    // hand to setContentView or to add to a container.
    return rootView;
  }

  @NonNull
  public static ActivityReceiptOptionsTerminalBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached; the caller must attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReceiptOptionsTerminalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attaching. Passing parent still lets the
    // inflater build layout params from it. The explicit addView below keeps bind working on the
    // layout's own root; inflate would return parent instead if it were told to attach.
    View root = inflater.inflate(R.layout.activity_receipt_options_terminal, parent, false);
    // Precondition: when attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReceiptOptionsTerminalBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Each failed lookup breaks out of this labeled block to the throw below, leaving id holding
    // the id that failed. Control cannot fall off the end of the block, because its last statement
    // returns. Checks run in a fixed order, so when several views are absent only the first in
    // this sequence is named.
    missingId: {
      id = R.id.buttonSendReceipt;
      // findChildViewById searches the children of rootView and their descendants, not rootView
      // itself. The generic result is cast to the declared type on assignment, so a view of
      // another class under this id raises a ClassCastException here.
      Button buttonSendReceipt = ViewBindings.findChildViewById(rootView, id);
      if (buttonSendReceipt == null) {
        break missingId;
      }

      id = R.id.custLabel;
      ImageView custLabel = ViewBindings.findChildViewById(rootView, id);
      if (custLabel == null) {
        break missingId;
      }

      id = R.id.customerFirstName;
      EditText customerFirstName = ViewBindings.findChildViewById(rootView, id);
      if (customerFirstName == null) {
        break missingId;
      }

      id = R.id.customerInfoFieldsFL;
      FrameLayout customerInfoFieldsFL = ViewBindings.findChildViewById(rootView, id);
      if (customerInfoFieldsFL == null) {
        break missingId;
      }

      id = R.id.customerLastName;
      EditText customerLastName = ViewBindings.findChildViewById(rootView, id);
      if (customerLastName == null) {
        break missingId;
      }

      id = R.id.customerLookUpIcon;
      ImageButton customerLookUpIcon = ViewBindings.findChildViewById(rootView, id);
      if (customerLookUpIcon == null) {
        break missingId;
      }

      id = R.id.dueAmount;
      TextView dueAmount = ViewBindings.findChildViewById(rootView, id);
      if (dueAmount == null) {
        break missingId;
      }

      id = R.id.emailAddress;
      CustomEditText emailAddress = ViewBindings.findChildViewById(rootView, id);
      if (emailAddress == null) {
        break missingId;
      }

      id = R.id.emailAddressRow;
      RelativeLayout emailAddressRow = ViewBindings.findChildViewById(rootView, id);
      if (emailAddressRow == null) {
        break missingId;
      }

      id = R.id.emailAddressSwitch;
      SwitchCompat emailAddressSwitch = ViewBindings.findChildViewById(rootView, id);
      if (emailAddressSwitch == null) {
        break missingId;
      }

      id = R.id.emailLabel;
      ImageView emailLabel = ViewBindings.findChildViewById(rootView, id);
      if (emailLabel == null) {
        break missingId;
      }

      id = R.id.enroll_loyalty_program_layout;
      // An included layout is looked up as a plain View by the id of its include tag. The nested
      // binding is created only after the null check, so the nested bind never receives null.
      View enroll_loyalty_program_layout = ViewBindings.findChildViewById(rootView, id);
      if (enroll_loyalty_program_layout == null) {
        break missingId;
      }
      // Whatever the nested bind throws is not caught here and leaves this method directly.
      EnrollLoyaltyProgramToggleLayoutBinding enrollLoyaltyProgramLayout = EnrollLoyaltyProgramToggleLayoutBinding.bind(enroll_loyalty_program_layout);

      id = R.id.esnInvoiceLL;
      LinearLayout esnInvoiceLL = ViewBindings.findChildViewById(rootView, id);
      if (esnInvoiceLL == null) {
        break missingId;
      }

      id = R.id.esnLabel;
      ImageView esnLabel = ViewBindings.findChildViewById(rootView, id);
      if (esnLabel == null) {
        break missingId;
      }

      id = R.id.invoiceLabel;
      ImageView invoiceLabel = ViewBindings.findChildViewById(rootView, id);
      if (invoiceLabel == null) {
        break missingId;
      }

      id = R.id.invoiceNoteTV;
      TextView invoiceNoteTV = ViewBindings.findChildViewById(rootView, id);
      if (invoiceNoteTV == null) {
        break missingId;
      }

      id = R.id.invoiceNumberEditText;
      CustomEditText invoiceNumberEditText = ViewBindings.findChildViewById(rootView, id);
      if (invoiceNumberEditText == null) {
        break missingId;
      }

      id = R.id.loadingText;
      TextView loadingText = ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      id = R.id.optionalInvoiceRow;
      RelativeLayout optionalInvoiceRow = ViewBindings.findChildViewById(rootView, id);
      if (optionalInvoiceRow == null) {
        break missingId;
      }

      id = R.id.printerContainer;
      LinearLayout printerContainer = ViewBindings.findChildViewById(rootView, id);
      if (printerContainer == null) {
        break missingId;
      }

      id = R.id.printerLoadingContainer;
      LinearLayout printerLoadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (printerLoadingContainer == null) {
        break missingId;
      }

      id = R.id.privacyPolicy;
      TextView privacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.privacyPolicyRow;
      LinearLayout privacyPolicyRow = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyRow == null) {
        break missingId;
      }

      id = R.id.receiptESN;
      TextView receiptESN = ViewBindings.findChildViewById(rootView, id);
      if (receiptESN == null) {
        break missingId;
      }

      id = R.id.receiptESNRow;
      RelativeLayout receiptESNRow = ViewBindings.findChildViewById(rootView, id);
      if (receiptESNRow == null) {
        break missingId;
      }

      id = R.id.scanESNView;
      ImageView scanESNView = ViewBindings.findChildViewById(rootView, id);
      if (scanESNView == null) {
        break missingId;
      }

      id = R.id.smsField;
      CustomEditText smsField = ViewBindings.findChildViewById(rootView, id);
      if (smsField == null) {
        break missingId;
      }

      id = R.id.smsLabel;
      ImageView smsLabel = ViewBindings.findChildViewById(rootView, id);
      if (smsLabel == null) {
        break missingId;
      }

      id = R.id.smsRow;
      RelativeLayout smsRow = ViewBindings.findChildViewById(rootView, id);
      if (smsRow == null) {
        break missingId;
      }

      id = R.id.smsSwitch;
      SwitchCompat smsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (smsSwitch == null) {
        break missingId;
      }

      id = R.id.smsTerms;
      TextView smsTerms = ViewBindings.findChildViewById(rootView, id);
      if (smsTerms == null) {
        break missingId;
      }

      id = R.id.test_drive_banner;
      // The second included layout is handled the same way as the loyalty toggle: found as a View,
      // then wrapped by its own binding class.
      View test_drive_banner = ViewBindings.findChildViewById(rootView, id);
      if (test_drive_banner == null) {
        break missingId;
      }
      TestDriveBannerLayoutBinding testDriveBanner = TestDriveBannerLayoutBinding.bind(test_drive_banner);

      id = R.id.titleRL;
      RelativeLayout titleRL = ViewBindings.findChildViewById(rootView, id);
      if (titleRL == null) {
        break missingId;
      }

      id = R.id.titleTV;
      TextView titleTV = ViewBindings.findChildViewById(rootView, id);
      if (titleTV == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all 35 lookups have succeeded. The cast assumes the layout root is a
      // RelativeLayout and throws a ClassCastException otherwise.
      return new ActivityReceiptOptionsTerminalBinding((RelativeLayout) rootView, buttonSendReceipt,
          custLabel, customerFirstName, customerInfoFieldsFL, customerLastName, customerLookUpIcon,
          dueAmount, emailAddress, emailAddressRow, emailAddressSwitch, emailLabel,
          enrollLoyaltyProgramLayout, esnInvoiceLL, esnLabel, invoiceLabel, invoiceNoteTV,
          invoiceNumberEditText, loadingText, optionalInvoiceRow, printerContainer,
          printerLoadingContainer, privacyPolicy, privacyPolicyRow, receiptESN, receiptESNRow,
          scanESNView, smsField, smsLabel, smsRow, smsSwitch, smsTerms, testDriveBanner, titleRL,
          titleTV, toolbar);
    }
    // Reached only through a break. It turns the numeric id into its full resource name in
    // package:type/entry form. For example, if emailAddress is absent, every earlier lookup
    // succeeded, id still holds R.id.emailAddress, and the message names that entry rather than a
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
