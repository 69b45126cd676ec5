/*
 * Wraps the activity_citi layout in an object that holds typed references to its views, so callers
 * reach each view through a field instead of looking it up by id. Either inflate method builds the
 * layout and hands the root to bind. bind looks up each child id in turn and builds the binding
 * only if every required view is present; otherwise it throws. The test drive banner is found as a
 * plain View and wrapped in its own nested binding. The title text is the one optional view, so
 * its field may be null.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

public final class ActivityCitiBinding implements ViewBinding {
  /**
   * Holds the same object that was passed to bind, narrowed to RelativeLayout; getRoot returns it
   * unchanged.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button acceptCitiPayButton;

  @NonNull
  public final LinearLayout accountLUDetailsLL;

  @NonNull
  public final RelativeLayout accountLULL;

  @NonNull
  public final TextView accountLookupTV;

  @NonNull
  public final EditText cardHolderName;

  @NonNull
  public final ImageView cardIV;

  @NonNull
  public final TextView cardInfoTV;

  @NonNull
  public final RelativeLayout cardInstructionLL;

  @NonNull
  public final TextView dueAmount;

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
  public final LinearLayout enterManualLL;

  @NonNull
  public final TextView findAccountTV;

  @NonNull
  public final TextView hideALTV;

  @NonNull
  public final TextView hideManualTV;

  @NonNull
  public final LinearLayout keyedCCContainer;

  @NonNull
  public final EditText last4ET;

  @NonNull
  public final TextView manualTV;

  @NonNull
  public final TextView optionalFieldsNote;

  @NonNull
  public final RelativeLayout paymentRL;

  @NonNull
  public final EditText phoneET;

  @NonNull
  public final LinearLayout plansLV;

  @NonNull
  public final TextView readerConnectButton;

  @NonNull
  public final TextView selectPlanTV;

  /**
   * Holds a nested binding built from the view with id test_drive_banner, not that view itself, so
   * the banner's own children are reached through this object.
   */
  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final RelativeLayout titleAmountRL;

  /**
   * bind does not check this view, so the binding is still built when the layout lacks it and the
   * field is then null; callers must check before use.
   */
  @Nullable
  public final TextView titleTV;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private, so bind is the only way to build an instance, and it passes every required reference
   * only after confirming it is non-null.
   */
  private ActivityCitiBinding(@NonNull RelativeLayout rootView, @NonNull Button acceptCitiPayButton,
      @NonNull LinearLayout accountLUDetailsLL, @NonNull RelativeLayout accountLULL,
      @NonNull TextView accountLookupTV, @NonNull EditText cardHolderName,
      @NonNull ImageView cardIV, @NonNull TextView cardInfoTV,
      @NonNull RelativeLayout cardInstructionLL, @NonNull TextView dueAmount,
      @NonNull EditText editTextBillingStreet, @NonNull EditText editTextCVV,
      @NonNull EditText editTextCardNumber, @NonNull EditText editTextExpirationDate,
      @NonNull EditText editTextZipCode, @NonNull LinearLayout enterManualLL,
      @NonNull TextView findAccountTV, @NonNull TextView hideALTV, @NonNull TextView hideManualTV,
      @NonNull LinearLayout keyedCCContainer, @NonNull EditText last4ET, @NonNull TextView manualTV,
      @NonNull TextView optionalFieldsNote, @NonNull RelativeLayout paymentRL,
      @NonNull EditText phoneET, @NonNull LinearLayout plansLV,
      @NonNull TextView readerConnectButton, @NonNull TextView selectPlanTV,
      @NonNull TestDriveBannerLayoutBinding testDriveBanner, @NonNull RelativeLayout titleAmountRL,
      @Nullable TextView titleTV, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.acceptCitiPayButton = acceptCitiPayButton;
    this.accountLUDetailsLL = accountLUDetailsLL;
    this.accountLULL = accountLULL;
    this.accountLookupTV = accountLookupTV;
    this.cardHolderName = cardHolderName;
    this.cardIV = cardIV;
    this.cardInfoTV = cardInfoTV;
    this.cardInstructionLL = cardInstructionLL;
    this.dueAmount = dueAmount;
    this.editTextBillingStreet = editTextBillingStreet;
    this.editTextCVV = editTextCVV;
    this.editTextCardNumber = editTextCardNumber;
    this.editTextExpirationDate = editTextExpirationDate;
    this.editTextZipCode = editTextZipCode;
    this.enterManualLL = enterManualLL;
    this.findAccountTV = findAccountTV;
    this.hideALTV = hideALTV;
    this.hideManualTV = hideManualTV;
    this.keyedCCContainer = keyedCCContainer;
    this.last4ET = last4ET;
    this.manualTV = manualTV;
    this.optionalFieldsNote = optionalFieldsNote;
    this.paymentRL = paymentRL;
    this.phoneET = phoneET;
    this.plansLV = plansLV;
    this.readerConnectButton = readerConnectButton;
    this.selectPlanTV = selectPlanTV;
    this.testDriveBanner = testDriveBanner;
    this.titleAmountRL = titleAmountRL;
    this.titleTV = titleTV;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and does not attach, so the new root gets no layout params from a
   * container.
   */
  @NonNull
  public static ActivityCitiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCitiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent is used only to create the root's layout params;
    // attaching is a separate step, and bind always receives the new layout root rather than the
    // parent.
    View root = inflater.inflate(R.layout.activity_citi, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; a null parent here throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required child in a fixed order and stops at the first one that is missing. The
   * id of that view stays in the id variable for the error message. The check order therefore
   * decides which view gets named when several are absent.
   */
  @NonNull
  public static ActivityCitiBinding bind(@NonNull View rootView) {
    int id;
    // A break from this labeled block skips the return statement and falls through to the throw
    // below. This lets a single error path serve all of the checks.
    missingId: {
      id = R.id.acceptCitiPayButton;
      // As a worked case, if acceptCitiPayButton is found but accountLUDetailsLL is not, id still
      // holds R.id.accountLUDetailsLL when the break runs. The exception then names that view.
      Button acceptCitiPayButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptCitiPayButton == null) {
        break missingId;
      }

      id = R.id.accountLUDetailsLL;
      LinearLayout accountLUDetailsLL = ViewBindings.findChildViewById(rootView, id);
      if (accountLUDetailsLL == null) {
        break missingId;
      }

      id = R.id.accountLULL;
      RelativeLayout accountLULL = ViewBindings.findChildViewById(rootView, id);
      if (accountLULL == null) {
        break missingId;
      }

      id = R.id.accountLookupTV;
      TextView accountLookupTV = ViewBindings.findChildViewById(rootView, id);
      if (accountLookupTV == null) {
        break missingId;
      }

      id = R.id.cardHolderName;
      EditText cardHolderName = ViewBindings.findChildViewById(rootView, id);
      if (cardHolderName == null) {
        break missingId;
      }

      id = R.id.cardIV;
      ImageView cardIV = ViewBindings.findChildViewById(rootView, id);
      if (cardIV == null) {
        break missingId;
      }

      id = R.id.cardInfoTV;
      TextView cardInfoTV = ViewBindings.findChildViewById(rootView, id);
      if (cardInfoTV == null) {
        break missingId;
      }

      id = R.id.cardInstructionLL;
      RelativeLayout cardInstructionLL = ViewBindings.findChildViewById(rootView, id);
      if (cardInstructionLL == null) {
        break missingId;
      }

      id = R.id.dueAmount;
      TextView dueAmount = ViewBindings.findChildViewById(rootView, id);
      if (dueAmount == null) {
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

      id = R.id.enterManualLL;
      LinearLayout enterManualLL = ViewBindings.findChildViewById(rootView, id);
      if (enterManualLL == null) {
        break missingId;
      }

      id = R.id.findAccountTV;
      TextView findAccountTV = ViewBindings.findChildViewById(rootView, id);
      if (findAccountTV == null) {
        break missingId;
      }

      id = R.id.hideALTV;
      TextView hideALTV = ViewBindings.findChildViewById(rootView, id);
      if (hideALTV == null) {
        break missingId;
      }

      id = R.id.hideManualTV;
      TextView hideManualTV = ViewBindings.findChildViewById(rootView, id);
      if (hideManualTV == null) {
        break missingId;
      }

      id = R.id.keyedCCContainer;
      LinearLayout keyedCCContainer = ViewBindings.findChildViewById(rootView, id);
      if (keyedCCContainer == null) {
        break missingId;
      }

      id = R.id.last4ET;
      EditText last4ET = ViewBindings.findChildViewById(rootView, id);
      if (last4ET == null) {
        break missingId;
      }

      id = R.id.manualTV;
      TextView manualTV = ViewBindings.findChildViewById(rootView, id);
      if (manualTV == null) {
        break missingId;
      }

      id = R.id.optionalFieldsNote;
      TextView optionalFieldsNote = ViewBindings.findChildViewById(rootView, id);
      if (optionalFieldsNote == null) {
        break missingId;
      }

      id = R.id.paymentRL;
      RelativeLayout paymentRL = ViewBindings.findChildViewById(rootView, id);
      if (paymentRL == null) {
        break missingId;
      }

      id = R.id.phoneET;
      EditText phoneET = ViewBindings.findChildViewById(rootView, id);
      if (phoneET == null) {
        break missingId;
      }

      id = R.id.plansLV;
      LinearLayout plansLV = ViewBindings.findChildViewById(rootView, id);
      if (plansLV == null) {
        break missingId;
      }

      id = R.id.readerConnectButton;
      TextView readerConnectButton = ViewBindings.findChildViewById(rootView, id);
      if (readerConnectButton == null) {
        break missingId;
      }

      id = R.id.selectPlanTV;
      TextView selectPlanTV = ViewBindings.findChildViewById(rootView, id);
      if (selectPlanTV == null) {
        break missingId;
      }

      id = R.id.test_drive_banner;
      // Looked up as a plain View because the banner is included as a separate layout; only its
      // presence is checked here.
      View test_drive_banner = ViewBindings.findChildViewById(rootView, id);
      if (test_drive_banner == null) {
        break missingId;
      }
      // The nested binding is built from the banner view alone, so the lookups for its own
      // children stay inside that view.
      TestDriveBannerLayoutBinding testDriveBanner = TestDriveBannerLayoutBinding.bind(test_drive_banner);

      id = R.id.titleAmountRL;
      RelativeLayout titleAmountRL = ViewBindings.findChildViewById(rootView, id);
      if (titleAmountRL == null) {
        break missingId;
      }

      id = R.id.titleTV;
      // Has no null check, so a missing title never breaks out of the block. The next line
      // overwrites id, so this id can never appear in the error message.
      TextView titleTV = ViewBindings.findChildViewById(rootView, id);

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Casting the root to RelativeLayout throws ClassCastException if bind is given a root of
      // another type. The titleTV value passed here may be null.
      return new ActivityCitiBinding((RelativeLayout) rootView, acceptCitiPayButton,
          accountLUDetailsLL, accountLULL, accountLookupTV, cardHolderName, cardIV, cardInfoTV,
          cardInstructionLL, dueAmount, editTextBillingStreet, editTextCVV, editTextCardNumber,
          editTextExpirationDate, editTextZipCode, enterManualLL, findAccountTV, hideALTV,
          hideManualTV, keyedCCContainer, last4ET, manualTV, optionalFieldsNote, paymentRL, phoneET,
          plansLV, readerConnectButton, selectPlanTV, testDriveBanner, titleAmountRL, titleTV,
          toolbar);
    }
    // getResourceName turns the numeric id into its full resource name in the form
    // package:type/entry. The message therefore names the first required view that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
