/*
 * Binds the views of the receipt options layout to typed final fields, so callers can use them
 * without calling findViewById. Both inflate methods inflate the layout and, if asked, attach it
 * to a parent, then pass the root to bind. bind looks up each required child by id in a fixed
 * order and wraps the two included sub-layouts in their own bindings. It then either builds the
 * binding through the private constructor or throws, naming the first id it could not find. The
 * root must be a ConstraintLayout because bind casts it, and an instance holds only the references
 * captured when it was built.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalrorex.panywhere.presentation.databinding.EnrollLoyaltyProgramToggleLayoutBinding;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;
import com.jalrorex.presentation.views.CustomEditText;

/**
 * Layout binding for the receipt options screen.
 */
public final class ActivityReceiptOptionsBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot. It is typed as ConstraintLayout because bind casts
   * the inflated root to that class before passing it in.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonNoReceipt;

  @NonNull
  public final Button buttonSendReceipt;

  @NonNull
  public final TextView changeDueAmountTextView;

  /**
   * A ConstraintLayout Group changes the visibility of every view it references together. Toggling
   * this field shows or hides the whole change-due row, and the other Group fields work the same
   * way for their rows.
   */
  @NonNull
  public final Group changeDueRow;

  @NonNull
  public final ImageView clearESN;

  /**
   * ContentLoadingProgressBar delays showing and hiding so that a short load does not flash the
   * bar on screen.
   */
  @NonNull
  public final ContentLoadingProgressBar contentLoadingProgressBar2;

  @NonNull
  public final EditText customerFirstName;

  @NonNull
  public final EditText customerLastName;

  @NonNull
  public final ImageButton customerLookUpIcon;

  @NonNull
  public final TextView customerNameLabel;

  @NonNull
  public final CustomEditText emailAddress;

  @NonNull
  public final ImageView emailAddressOptionImage;

  @NonNull
  public final Group emailAddressRow;

  @NonNull
  public final SwitchCompat emailAddressSwitch;

  /**
   * This is a nested binding rather than a view. The views inside the included toggle layout are
   * reached through this object, not through fields of this class.
   */
  @NonNull
  public final EnrollLoyaltyProgramToggleLayoutBinding enrollLoyaltyProgramLayout;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final TextInputEditText invoiceNumberEditText;

  @NonNull
  public final TextInputLayout invoiceNumberLayout;

  @NonNull
  public final TextView loadingText;

  @NonNull
  public final TextView loyaltyStatus;

  @NonNull
  public final Group loyaltyStatusContainer;

  @NonNull
  public final TextView loyaltyStatusLabel;

  @NonNull
  public final TextView optionalInvoiceSublabel;

  /**
   * Typed as LinearLayout, so the view found under this id must be a LinearLayout or one of its
   * subclasses, or bind fails on the assignment.
   */
  @NonNull
  public final LinearLayout printerContainer;

  @NonNull
  public final Group printerLoadingContainer;

  @NonNull
  public final TextView privacyPolicy;

  @NonNull
  public final Group privacyPolicyRow;

  /**
   * Declared as plain View, so a view of any class under this id is accepted. The same holds for
   * view3.
   */
  @NonNull
  public final View receiptButtonBackground;

  @NonNull
  public final TextView receiptESN;

  @NonNull
  public final TextView receiptESNLabel;

  @NonNull
  public final Group receiptESNRow;

  @NonNull
  public final EditText receiptNote;

  @NonNull
  public final TextView receiptNoteLabel;

  @NonNull
  public final Group receiptNoteRow;

  @NonNull
  public final TextView receiptOptionsLabel;

  @NonNull
  public final ImageView scanESNView;

  @NonNull
  public final ScrollView scrollView2;

  @NonNull
  public final CustomEditText smsField;

  @NonNull
  public final TextView smsLegalLabel;

  @NonNull
  public final Group smsRow;

  @NonNull
  public final SwitchCompat smsSwitch;

  @NonNull
  public final TextView smsTerms;

  /**
   * Also a nested binding, built in bind from the included banner view, which wraps the banner's
   * own child views.
   */
  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final View view3;

  /**
   * Private, so bind is the only way to get an instance. bind calls it only after every lookup has
   * returned non-null, which is what makes the NonNull annotations on the fields hold.
   */
  private ActivityReceiptOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonNoReceipt, @NonNull Button buttonSendReceipt,
      @NonNull TextView changeDueAmountTextView, @NonNull Group changeDueRow,
      @NonNull ImageView clearESN, @NonNull ContentLoadingProgressBar contentLoadingProgressBar2,
      @NonNull EditText customerFirstName, @NonNull EditText customerLastName,
      @NonNull ImageButton customerLookUpIcon, @NonNull TextView customerNameLabel,
      @NonNull CustomEditText emailAddress, @NonNull ImageView emailAddressOptionImage,
      @NonNull Group emailAddressRow, @NonNull SwitchCompat emailAddressSwitch,
      @NonNull EnrollLoyaltyProgramToggleLayoutBinding enrollLoyaltyProgramLayout,
      @NonNull ImageView imageView2, @NonNull TextInputEditText invoiceNumberEditText,
      @NonNull TextInputLayout invoiceNumberLayout, @NonNull TextView loadingText,
      @NonNull TextView loyaltyStatus, @NonNull Group loyaltyStatusContainer,
      @NonNull TextView loyaltyStatusLabel, @NonNull TextView optionalInvoiceSublabel,
      @NonNull LinearLayout printerContainer, @NonNull Group printerLoadingContainer,
      @NonNull TextView privacyPolicy, @NonNull Group privacyPolicyRow,
      @NonNull View receiptButtonBackground, @NonNull TextView receiptESN,
      @NonNull TextView receiptESNLabel, @NonNull Group receiptESNRow,
      @NonNull EditText receiptNote, @NonNull TextView receiptNoteLabel,
      @NonNull Group receiptNoteRow, @NonNull TextView receiptOptionsLabel,
      @NonNull ImageView scanESNView, @NonNull ScrollView scrollView2,
      @NonNull CustomEditText smsField, @NonNull TextView smsLegalLabel, @NonNull Group smsRow,
      @NonNull SwitchCompat smsSwitch, @NonNull TextView smsTerms,
      @NonNull TestDriveBannerLayoutBinding testDriveBanner, @NonNull TextView textView6,
      @NonNull MaterialToolbar toolbar, @NonNull View view3) {
    // Each argument is stored as given, with no copying or further checks, so the fields refer to
    // the live views in the inflated hierarchy.
    this.rootView = rootView;
    this.buttonNoReceipt = buttonNoReceipt;
    this.buttonSendReceipt = buttonSendReceipt;
    this.changeDueAmountTextView = changeDueAmountTextView;
    this.changeDueRow = changeDueRow;
    this.clearESN = clearESN;
    this.contentLoadingProgressBar2 = contentLoadingProgressBar2;
    this.customerFirstName = customerFirstName;
    this.customerLastName = customerLastName;
    this.customerLookUpIcon = customerLookUpIcon;
    this.customerNameLabel = customerNameLabel;
    this.emailAddress = emailAddress;
    this.emailAddressOptionImage = emailAddressOptionImage;
    this.emailAddressRow = emailAddressRow;
    this.emailAddressSwitch = emailAddressSwitch;
    this.enrollLoyaltyProgramLayout = enrollLoyaltyProgramLayout;
    this.imageView2 = imageView2;
    this.invoiceNumberEditText = invoiceNumberEditText;
    this.invoiceNumberLayout = invoiceNumberLayout;
    this.loadingText = loadingText;
    this.loyaltyStatus = loyaltyStatus;
    this.loyaltyStatusContainer = loyaltyStatusContainer;
    this.loyaltyStatusLabel = loyaltyStatusLabel;
    this.optionalInvoiceSublabel = optionalInvoiceSublabel;
    this.printerContainer = printerContainer;
    this.printerLoadingContainer = printerLoadingContainer;
    this.privacyPolicy = privacyPolicy;
    this.privacyPolicyRow = privacyPolicyRow;
    this.receiptButtonBackground = receiptButtonBackground;
    this.receiptESN = receiptESN;
    this.receiptESNLabel = receiptESNLabel;
    this.receiptESNRow = receiptESNRow;
    this.receiptNote = receiptNote;
    this.receiptNoteLabel = receiptNoteLabel;
    this.receiptNoteRow = receiptNoteRow;
    this.receiptOptionsLabel = receiptOptionsLabel;
    this.scanESNView = scanESNView;
    this.scrollView2 = scrollView2;
    this.smsField = smsField;
    this.smsLegalLabel = smsLegalLabel;
    this.smsRow = smsRow;
    this.smsSwitch = smsSwitch;
    this.smsTerms = smsTerms;
    this.testDriveBanner = testDriveBanner;
    this.textView6 = textView6;
    this.toolbar = toolbar;
    this.view3 = view3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same ConstraintLayout that bind received, which is the top of the bound
    // hierarchy and the view to place on screen.
    return rootView;
  }

  @NonNull
  public static ActivityReceiptOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the inflater has no parent to generate layout params from. The
    // root's own layout_width and layout_height attributes from the XML are therefore not turned
    // into LayoutParams, and the root is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReceiptOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag given to the inflater is always false, even when attachToParent is true. A
    // non-null parent is still used to build LayoutParams for the root, but the inflater itself
    // never adds the view. This way the returned root is always the layout's own root and never
    // the parent.
    View root = inflater.inflate(R.layout.activity_receipt_options, parent, false);
    // Attaching is done by hand after inflation. A caller that passes true with a null parent gets
    // a NullPointerException from addView, because parent is Nullable but is not checked here.
    if (attachToParent) {
      parent.addView(root);
    }
    // Inflated and externally supplied views go through the same lookup path, so both kinds of
    // binding have the same guarantees.
    return bind(root);
  }

  @NonNull
  public static ActivityReceiptOptionsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that could not be found.
    int id;
    missingId: {
      // The lookups run in a fixed order, and the first failure stops the rest. For example, if
      // both buttonNoReceipt and toolbar were absent, the exception would name buttonNoReceipt,
      // and toolbar would never be looked up.
      id = R.id.buttonNoReceipt;
      // findChildViewById is generic, so its result is assigned to the declared widget type
      // without a visible cast. If a view with this id exists but is of an unrelated class, a
      // ClassCastException is thrown at this assignment instead of the missing-view path being
      // taken.
      Button buttonNoReceipt = ViewBindings.findChildViewById(rootView, id);
      if (buttonNoReceipt == null) {
        break missingId;
      }

      id = R.id.buttonSendReceipt;
      Button buttonSendReceipt = ViewBindings.findChildViewById(rootView, id);
      if (buttonSendReceipt == null) {
        break missingId;
      }

      id = R.id.changeDueAmountTextView;
      TextView changeDueAmountTextView = ViewBindings.findChildViewById(rootView, id);
      if (changeDueAmountTextView == null) {
        break missingId;
      }

      id = R.id.changeDueRow;
      Group changeDueRow = ViewBindings.findChildViewById(rootView, id);
      if (changeDueRow == null) {
        break missingId;
      }

      id = R.id.clearESN;
      ImageView clearESN = ViewBindings.findChildViewById(rootView, id);
      if (clearESN == null) {
        break missingId;
      }

      id = R.id.contentLoadingProgressBar2;
      ContentLoadingProgressBar contentLoadingProgressBar2 = ViewBindings.findChildViewById(rootView, id);
      if (contentLoadingProgressBar2 == null) {
        break missingId;
      }

      id = R.id.customerFirstName;
      EditText customerFirstName = ViewBindings.findChildViewById(rootView, id);
      if (customerFirstName == null) {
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

      id = R.id.customerNameLabel;
      TextView customerNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (customerNameLabel == null) {
        break missingId;
      }

      id = R.id.emailAddress;
      CustomEditText emailAddress = ViewBindings.findChildViewById(rootView, id);
      if (emailAddress == null) {
        break missingId;
      }

      // The resource id is written in snake case, while the field uses camel case. Renaming the id
      // in the layout changes the R.id constant referenced here.
      id = R.id.email_address_option_image;
      ImageView emailAddressOptionImage = ViewBindings.findChildViewById(rootView, id);
      if (emailAddressOptionImage == null) {
        break missingId;
      }

      id = R.id.emailAddressRow;
      Group emailAddressRow = ViewBindings.findChildViewById(rootView, id);
      if (emailAddressRow == null) {
        break missingId;
      }

      id = R.id.emailAddressSwitch;
      SwitchCompat emailAddressSwitch = ViewBindings.findChildViewById(rootView, id);
      if (emailAddressSwitch == null) {
        break missingId;
      }

      id = R.id.enroll_loyalty_program_layout;
      // The included layout is first found as a plain View under the include's id, and only then
      // is it wrapped. A missing include therefore takes the same missing-id path as a missing
      // widget.
      View enroll_loyalty_program_layout = ViewBindings.findChildViewById(rootView, id);
      if (enroll_loyalty_program_layout == null) {
        break missingId;
      }
      // The nested binding is built at this point, before the later ids are checked. Anything its
      // own bind throws surfaces ahead of any failure among the lookups that follow.
      EnrollLoyaltyProgramToggleLayoutBinding enrollLoyaltyProgramLayout = EnrollLoyaltyProgramToggleLayoutBinding.bind(enroll_loyalty_program_layout);

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.invoiceNumberEditText;
      TextInputEditText invoiceNumberEditText = ViewBindings.findChildViewById(rootView, id);
      if (invoiceNumberEditText == null) {
        break missingId;
      }

      id = R.id.invoiceNumberLayout;
      TextInputLayout invoiceNumberLayout = ViewBindings.findChildViewById(rootView, id);
      if (invoiceNumberLayout == null) {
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
      Group loyaltyStatusContainer = ViewBindings.findChildViewById(rootView, id);
      if (loyaltyStatusContainer == null) {
        break missingId;
      }

      id = R.id.loyalty_status_label;
      TextView loyaltyStatusLabel = ViewBindings.findChildViewById(rootView, id);
      if (loyaltyStatusLabel == null) {
        break missingId;
      }

      id = R.id.optional_invoice_sublabel;
      TextView optionalInvoiceSublabel = ViewBindings.findChildViewById(rootView, id);
      if (optionalInvoiceSublabel == null) {
        break missingId;
      }

      id = R.id.printerContainer;
      LinearLayout printerContainer = ViewBindings.findChildViewById(rootView, id);
      if (printerContainer == null) {
        break missingId;
      }

      id = R.id.printerLoadingContainer;
      Group printerLoadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (printerLoadingContainer == null) {
        break missingId;
      }

      id = R.id.privacyPolicy;
      TextView privacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.privacyPolicyRow;
      Group privacyPolicyRow = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyRow == null) {
        break missingId;
      }

      id = R.id.receiptButtonBackground;
      // Because the declared type is View, this lookup can fail only if the id is absent, never
      // because of the view's class.
      View receiptButtonBackground = ViewBindings.findChildViewById(rootView, id);
      if (receiptButtonBackground == null) {
        break missingId;
      }

      id = R.id.receiptESN;
      TextView receiptESN = ViewBindings.findChildViewById(rootView, id);
      if (receiptESN == null) {
        break missingId;
      }

      id = R.id.receiptESNLabel;
      TextView receiptESNLabel = ViewBindings.findChildViewById(rootView, id);
      if (receiptESNLabel == null) {
        break missingId;
      }

      id = R.id.receiptESNRow;
      Group receiptESNRow = ViewBindings.findChildViewById(rootView, id);
      if (receiptESNRow == null) {
        break missingId;
      }

      id = R.id.receiptNote;
      EditText receiptNote = ViewBindings.findChildViewById(rootView, id);
      if (receiptNote == null) {
        break missingId;
      }

      id = R.id.receiptNoteLabel;
      TextView receiptNoteLabel = ViewBindings.findChildViewById(rootView, id);
      if (receiptNoteLabel == null) {
        break missingId;
      }

      id = R.id.receiptNoteRow;
      Group receiptNoteRow = ViewBindings.findChildViewById(rootView, id);
      if (receiptNoteRow == null) {
        break missingId;
      }

      id = R.id.receiptOptionsLabel;
      TextView receiptOptionsLabel = ViewBindings.findChildViewById(rootView, id);
      if (receiptOptionsLabel == null) {
        break missingId;
      }

      id = R.id.scanESNView;
      ImageView scanESNView = ViewBindings.findChildViewById(rootView, id);
      if (scanESNView == null) {
        break missingId;
      }

      id = R.id.scrollView2;
      ScrollView scrollView2 = ViewBindings.findChildViewById(rootView, id);
      if (scrollView2 == null) {
        break missingId;
      }

      id = R.id.smsField;
      CustomEditText smsField = ViewBindings.findChildViewById(rootView, id);
      if (smsField == null) {
        break missingId;
      }

      id = R.id.sms_legal_label;
      TextView smsLegalLabel = ViewBindings.findChildViewById(rootView, id);
      if (smsLegalLabel == null) {
        break missingId;
      }

      id = R.id.smsRow;
      Group smsRow = ViewBindings.findChildViewById(rootView, id);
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
      // The banner include is handled like the loyalty toggle: found as a View, null-checked, then
      // wrapped.
      View test_drive_banner = ViewBindings.findChildViewById(rootView, id);
      if (test_drive_banner == null) {
        break missingId;
      }
      // As with the loyalty layout, this nested bind runs in the middle of the sequence. Its
      // outcome is decided before textView6, toolbar and view3 are looked up.
      TestDriveBannerLayoutBinding testDriveBanner = TestDriveBannerLayoutBinding.bind(test_drive_banner);

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view3;
      View view3 = ViewBindings.findChildViewById(rootView, id);
      if (view3 == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The cast requires the root to be a
      // ConstraintLayout; a root of any other class throws ClassCastException here, even though
      // all the children were found.
      return new ActivityReceiptOptionsBinding((ConstraintLayout) rootView, buttonNoReceipt,
          buttonSendReceipt, changeDueAmountTextView, changeDueRow, clearESN,
          contentLoadingProgressBar2, customerFirstName, customerLastName, customerLookUpIcon,
          customerNameLabel, emailAddress, emailAddressOptionImage, emailAddressRow,
          emailAddressSwitch, enrollLoyaltyProgramLayout, imageView2, invoiceNumberEditText,
          invoiceNumberLayout, loadingText, loyaltyStatus, loyaltyStatusContainer,
          loyaltyStatusLabel, optionalInvoiceSublabel, printerContainer, printerLoadingContainer,
          privacyPolicy, privacyPolicyRow, receiptButtonBackground, receiptESN, receiptESNLabel,
          receiptESNRow, receiptNote, receiptNoteLabel, receiptNoteRow, receiptOptionsLabel,
          scanESNView, scrollView2, smsField, smsLegalLabel, smsRow, smsSwitch, smsTerms,
          testDriveBanner, textView6, toolbar, view3);
    }
    // Reached only through a break, so id holds the constant of the view that failed.
    // getResourceName turns it into the package:type/entry form. For example, a missing smsSwitch
    // gives a name ending in id/smsSwitch, which points straight at the layout entry to check.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view fails fast, at bind time, with its resource name in the message. No binding
    // is returned with a null field that would fail later, far from the cause.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
