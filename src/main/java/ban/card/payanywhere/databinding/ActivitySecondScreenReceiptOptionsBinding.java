/*
 * Binds a receipt-options layout to typed view references, so callers can reach its widgets
 * without repeated id lookups. Callers get an instance through inflate, which inflates the layout
 * resource and passes its root to bind, or they call bind directly on an already inflated view.
 * bind looks up each required child by id in a fixed order and wraps the two included sub-layouts
 * in their own binding objects. Only then does it call the private constructor; the first missing
 * id instead aborts with an exception naming that id. The resulting object holds only final
 * references, so it reflects the view tree as it was when bound.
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
 * Every field is final and set once by the private constructor, so pointing the binding at
 * different views means binding again.
 */
public final class ActivitySecondScreenReceiptOptionsBinding implements ViewBinding {
  /**
   * Holds the view passed to bind, kept private and exposed only through getRoot. bind casts it to
   * RelativeLayout, so the layout's top element must be one.
   */
  @NonNull
  private final RelativeLayout rootLayout;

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

  /**
   * Typed as the project's CustomEditText, so the element with this id must be that class or a
   * subclass; a mismatch surfaces as a ClassCastException during bind.
   */
  @NonNull
  public final CustomEditText emailAddress;

  @NonNull
  public final RelativeLayout emailAddressRow;

  @NonNull
  public final SwitchCompat emailAddressSwitch;

  @NonNull
  public final ImageView emailLabel;

  /**
   * Holds a nested binding for the included loyalty toggle layout rather than a raw View. The
   * included root is found by id and then handed to that binding's bind.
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
  public final TextView loyaltyStatus;

  @NonNull
  public final LinearLayout loyaltyStatusContainer;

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
  public final Button promptReceiptOption;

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

  /**
   * Nested binding for the included test-drive banner, built the same way as
   * enrollLoyaltyProgramLayout.
   */
  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final RelativeLayout titleRL;

  @NonNull
  public final TextView titleTV;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private, so instances come only from bind, which has already found every argument. The
   * constructor itself does no checks and just stores each reference.
   */
  private ActivitySecondScreenReceiptOptionsBinding(@NonNull RelativeLayout rootLayout,
      @NonNull Button buttonSendReceipt, @NonNull ImageView custLabel,
      @NonNull EditText customerFirstName, @NonNull FrameLayout customerInfoFieldsFL,
      @NonNull EditText customerLastName, @NonNull ImageButton customerLookUpIcon,
      @NonNull TextView dueAmount, @NonNull CustomEditText emailAddress,
      @NonNull RelativeLayout emailAddressRow, @NonNull SwitchCompat emailAddressSwitch,
      @NonNull ImageView emailLabel,
      @NonNull EnrollLoyaltyProgramToggleLayoutBinding enrollLoyaltyProgramLayout,
      @NonNull LinearLayout esnInvoiceLL, @NonNull ImageView esnLabel,
      @NonNull ImageView invoiceLabel, @NonNull TextView invoiceNoteTV,
      @NonNull CustomEditText invoiceNumberEditText, @NonNull TextView loadingText,
      @NonNull TextView loyaltyStatus, @NonNull LinearLayout loyaltyStatusContainer,
      @NonNull RelativeLayout optionalInvoiceRow, @NonNull LinearLayout printerContainer,
      @NonNull LinearLayout printerLoadingContainer, @NonNull TextView privacyPolicy,
      @NonNull LinearLayout privacyPolicyRow, @NonNull Button promptReceiptOption,
      @NonNull TextView receiptESN, @NonNull RelativeLayout receiptESNRow,
      @NonNull ImageView scanESNView, @NonNull CustomEditText smsField,
      @NonNull ImageView smsLabel, @NonNull RelativeLayout smsRow,
      @NonNull SwitchCompat smsSwitch, @NonNull TextView smsTerms,
      @NonNull TestDriveBannerLayoutBinding testDriveBanner, @NonNull RelativeLayout titleRL,
      @NonNull TextView titleTV, @NonNull MaterialToolbar toolbar) {
    this.rootLayout = rootLayout;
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
    this.loyaltyStatus = loyaltyStatus;
    this.loyaltyStatusContainer = loyaltyStatusContainer;
    this.optionalInvoiceRow = optionalInvoiceRow;
    this.printerContainer = printerContainer;
    this.printerLoadingContainer = printerLoadingContainer;
    this.privacyPolicy = privacyPolicy;
    this.privacyPolicyRow = privacyPolicyRow;
    this.promptReceiptOption = promptReceiptOption;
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

  /**
   * Returns the view bind was called with, narrowed to RelativeLayout, and the same instance on
   * each call.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  /**
   * Inflates with no parent, so the XML root's layout parameters are not resolved against any
   * container and nothing is attached.
   */
  @NonNull
  public static ActivitySecondScreenReceiptOptionsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySecondScreenReceiptOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes attachToRoot false, because LayoutInflater returns the parent rather than the
    // new view when it attaches. Inflating detached keeps root pointing at the layout's own top
    // view, which bind needs, while parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_second_screen_receipt_options, parent, false);
    // Attachment is done by hand after inflation. With attachToParent true, parent must be
    // non-null or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks and collects every required child of rootView. It returns a fully populated binding or
   * throws, never a partial one.
   */
  @NonNull
  public static ActivitySecondScreenReceiptOptionsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The labeled block is a single failure exit. Each lookup stores its id in id before
    // searching, so a break leaves id holding exactly the id that was not found, and the code
    // after the block reports it.
    missingId: {
      id = R.id.buttonSendReceipt;
      // findChildViewById searches beneath rootView, and its result is cast to the declared type.
      // An element whose class doesn't match the variable therefore fails with a
      // ClassCastException rather than yielding null.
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
      // Included layouts are looked up as a plain View, and the nested binding below gives typed
      // access to their contents.
      View enrollLoyaltyProgramLayout = ViewBindings.findChildViewById(rootView, id);
      if (enrollLoyaltyProgramLayout == null) {
        break missingId;
      }
      // Wraps the included root in its own binding so callers reach its children through
      // enrollLoyaltyProgramLayout. This runs before the remaining lookups, so anything this call
      // raises happens before later ids are checked.
      EnrollLoyaltyProgramToggleLayoutBinding binding_enrollLoyaltyProgramLayout = EnrollLoyaltyProgramToggleLayoutBinding.bind(enrollLoyaltyProgramLayout);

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

      id = R.id.loyalty_status;
      TextView loyaltyStatus = ViewBindings.findChildViewById(rootView, id);
      if (loyaltyStatus == null) {
        break missingId;
      }

      id = R.id.loyalty_status_container;
      LinearLayout loyaltyStatusContainer = ViewBindings.findChildViewById(rootView, id);
      if (loyaltyStatusContainer == null) {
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

      id = R.id.promptReceiptOption;
      Button promptReceiptOption = ViewBindings.findChildViewById(rootView, id);
      if (promptReceiptOption == null) {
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
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBanner == null) {
        break missingId;
      }
      // Same nested-binding step as for the loyalty layout, applied to the test-drive banner.
      TestDriveBannerLayoutBinding binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);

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

      // Reached only when all 38 lookups succeeded. The cast requires the layout root to be a
      // RelativeLayout; if bind is given another view type, it fails here with a
      // ClassCastException even though every child was found.
      return new ActivitySecondScreenReceiptOptionsBinding((RelativeLayout) rootView,
          buttonSendReceipt, custLabel, customerFirstName, customerInfoFieldsFL, customerLastName,
          customerLookUpIcon, dueAmount, emailAddress, emailAddressRow, emailAddressSwitch,
          emailLabel, binding_enrollLoyaltyProgramLayout, esnInvoiceLL, esnLabel, invoiceLabel,
          invoiceNoteTV, invoiceNumberEditText, loadingText, loyaltyStatus, loyaltyStatusContainer,
          optionalInvoiceRow, printerContainer, printerLoadingContainer, privacyPolicy,
          privacyPolicyRow, promptReceiptOption, receiptESN, receiptESNRow, scanESNView, smsField,
          smsLabel, smsRow, smsSwitch, smsTerms, binding_testDriveBanner, titleRL, titleTV,
          toolbar);
    }
    // Turns the numeric id left by the break into its full resource name, so the message
    // identifies the view. For example, a missing dueAmount yields a name ending in id/dueAmount.
    // Only the first missing id in lookup order is reported, and later ones may also be absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means a returned binding never has a missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
