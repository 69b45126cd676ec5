/*
 * Gives typed access to every view of the fragment_create_ticket layout, built in one pass over
 * the inflated tree. Both inflate overloads funnel into bind. bind looks up each view by id, wraps
 * the notifyReady and test_drive_banner includes in their own bindings, and hands everything to
 * the private constructor. Every field is required: bind stops at the first id it cannot find and
 * throws, naming that resource. The root must be a LinearLayout, and getRoot returns it with that
 * type.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.panywhere.presentation.databinding.CreateTicketNotifyReadyBinding;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

/**
 * Fields are final and assigned only in the constructor, so an instance keeps referring to the
 * views found when it was bound.
 */
public final class FragmentCreateTicketBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the root to it, which lets getRoot return the
   * narrower type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchCompat btnToggleCDAmountSwitch;

  @NonNull
  public final ImageView cardIconIv;

  @NonNull
  public final TextView cardInfoTV;

  @NonNull
  public final ConstraintLayout cardInstructionLL;

  @NonNull
  public final Button createTicketButton;

  @NonNull
  public final TextView creditButton;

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
  public final Spinner employeeSpinner;

  @NonNull
  public final TextView emvNoteTV;

  @NonNull
  public final TextView giftCardButton;

  @NonNull
  public final LinearLayout identifierSetsLL;

  @NonNull
  public final ConstraintLayout keyedCCContainer;

  @NonNull
  public final TextView manualButton;

  /**
   * Nested binding over the included view found at R.id.notifyReady; its children are reached
   * through it, not through fields of this class.
   */
  @NonNull
  public final CreateTicketNotifyReadyBinding notifyReady;

  @NonNull
  public final TextView optionalFieldsNote;

  @NonNull
  public final EditText optionalNoteET;

  @NonNull
  public final SwitchCompat printTicketSwitch;

  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final TextView ticketAmount;

  @NonNull
  public final ConstraintLayout ticketAmountAndCDOptionsLayout;

  @NonNull
  public final EditText ticketNameET;

  /**
   * Held as a plain View, so only generic View operations apply to it without a cast.
   */
  @NonNull
  public final View ticketNameSeparator;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private so every instance comes from bind, after all lookups and the root cast have succeeded.
   */
  private FragmentCreateTicketBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat btnToggleCDAmountSwitch, @NonNull ImageView cardIconIv,
      @NonNull TextView cardInfoTV, @NonNull ConstraintLayout cardInstructionLL,
      @NonNull Button createTicketButton, @NonNull TextView creditButton,
      @NonNull EditText editTextBillingStreet, @NonNull EditText editTextCVV,
      @NonNull EditText editTextCardNumber, @NonNull EditText editTextExpirationDate,
      @NonNull EditText editTextZipCode, @NonNull Spinner employeeSpinner,
      @NonNull TextView emvNoteTV, @NonNull TextView giftCardButton,
      @NonNull LinearLayout identifierSetsLL, @NonNull ConstraintLayout keyedCCContainer,
      @NonNull TextView manualButton, @NonNull CreateTicketNotifyReadyBinding notifyReady,
      @NonNull TextView optionalFieldsNote, @NonNull EditText optionalNoteET,
      @NonNull SwitchCompat printTicketSwitch, @NonNull TestDriveBannerLayoutBinding testDriveBanner,
      @NonNull TextView ticketAmount, @NonNull ConstraintLayout ticketAmountAndCDOptionsLayout,
      @NonNull EditText ticketNameET, @NonNull View ticketNameSeparator,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.btnToggleCDAmountSwitch = btnToggleCDAmountSwitch;
    this.cardIconIv = cardIconIv;
    this.cardInfoTV = cardInfoTV;
    this.cardInstructionLL = cardInstructionLL;
    this.createTicketButton = createTicketButton;
    this.creditButton = creditButton;
    this.editTextBillingStreet = editTextBillingStreet;
    this.editTextCVV = editTextCVV;
    this.editTextCardNumber = editTextCardNumber;
    this.editTextExpirationDate = editTextExpirationDate;
    this.editTextZipCode = editTextZipCode;
    this.employeeSpinner = employeeSpinner;
    this.emvNoteTV = emvNoteTV;
    this.giftCardButton = giftCardButton;
    this.identifierSetsLL = identifierSetsLL;
    this.keyedCCContainer = keyedCCContainer;
    this.manualButton = manualButton;
    this.notifyReady = notifyReady;
    this.optionalFieldsNote = optionalFieldsNote;
    this.optionalNoteET = optionalNoteET;
    this.printTicketSwitch = printTicketSwitch;
    this.testDriveBanner = testDriveBanner;
    this.ticketAmount = ticketAmount;
    this.ticketAmountAndCDOptionsLayout = ticketAmountAndCDOptionsLayout;
    this.ticketNameET = ticketNameET;
    this.ticketNameSeparator = ticketNameSeparator;
    this.toolbar = toolbar;
  }

  /**
   * Overrides ViewBinding.getRoot with a covariant LinearLayout return, so callers can use
   * LinearLayout methods on the root without casting.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Overload with no parent: the root is inflated detached and without parent layout parameters,
   * and the caller must attach getRoot() itself.
   */
  @NonNull
  public static FragmentCreateTicketBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCreateTicketBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching is requested, because inflate would otherwise
    // return the parent. bind needs the layout root itself, both to search its children and to
    // cast it to LinearLayout.
    View root = inflater.inflate(R.layout.fragment_create_ticket, parent, false);
    // A true attachToParent with a null parent fails on this call, so pass a parent whenever
    // attaching.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so if a view is missing, the root is already inside the parent
    // when the exception is thrown.
    return bind(root);
  }

  /**
   * Works on any already inflated root. The root must be a LinearLayout, or the cast at the end
   * throws ClassCastException, though only after every view lookup has passed.
   */
  @NonNull
  public static FragmentCreateTicketBinding bind(@NonNull View rootView) {
    int id;
    // The label lets any failed lookup jump straight to the error path below. id always holds the
    // id of the failed lookup, since it is assigned just before each search.
    missingId: {
      id = R.id.btnToggleCDAmountSwitch;
      SwitchCompat btnToggleCDAmountSwitch = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleCDAmountSwitch == null) {
        break missingId;
      }

      // The resource id is spelled differently from the field, so an error for this view reports
      // card_icon_iv, not cardIconIv.
      id = R.id.card_icon_iv;
      ImageView cardIconIv = ViewBindings.findChildViewById(rootView, id);
      if (cardIconIv == null) {
        break missingId;
      }

      id = R.id.cardInfoTV;
      TextView cardInfoTV = ViewBindings.findChildViewById(rootView, id);
      if (cardInfoTV == null) {
        break missingId;
      }

      id = R.id.cardInstructionLL;
      ConstraintLayout cardInstructionLL = ViewBindings.findChildViewById(rootView, id);
      if (cardInstructionLL == null) {
        break missingId;
      }

      id = R.id.createTicketButton;
      Button createTicketButton = ViewBindings.findChildViewById(rootView, id);
      if (createTicketButton == null) {
        break missingId;
      }

      id = R.id.creditButton;
      TextView creditButton = ViewBindings.findChildViewById(rootView, id);
      if (creditButton == null) {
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

      id = R.id.employeeSpinner;
      Spinner employeeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (employeeSpinner == null) {
        break missingId;
      }

      id = R.id.emvNoteTV;
      TextView emvNoteTV = ViewBindings.findChildViewById(rootView, id);
      if (emvNoteTV == null) {
        break missingId;
      }

      id = R.id.giftCardButton;
      TextView giftCardButton = ViewBindings.findChildViewById(rootView, id);
      if (giftCardButton == null) {
        break missingId;
      }

      id = R.id.identifierSetsLL;
      LinearLayout identifierSetsLL = ViewBindings.findChildViewById(rootView, id);
      if (identifierSetsLL == null) {
        break missingId;
      }

      id = R.id.keyedCCContainer;
      ConstraintLayout keyedCCContainer = ViewBindings.findChildViewById(rootView, id);
      if (keyedCCContainer == null) {
        break missingId;
      }

      id = R.id.manualButton;
      TextView manualButton = ViewBindings.findChildViewById(rootView, id);
      if (manualButton == null) {
        break missingId;
      }

      id = R.id.notifyReady;
      View notifyReady = ViewBindings.findChildViewById(rootView, id);
      if (notifyReady == null) {
        break missingId;
      }
      // The included root is wrapped only after its null check, so the nested bind always receives
      // a real view.
      CreateTicketNotifyReadyBinding binding_notifyReady = CreateTicketNotifyReadyBinding.bind(notifyReady);

      id = R.id.optionalFieldsNote;
      TextView optionalFieldsNote = ViewBindings.findChildViewById(rootView, id);
      if (optionalFieldsNote == null) {
        break missingId;
      }

      id = R.id.optionalNoteET;
      EditText optionalNoteET = ViewBindings.findChildViewById(rootView, id);
      if (optionalNoteET == null) {
        break missingId;
      }

      id = R.id.printTicketSwitch;
      SwitchCompat printTicketSwitch = ViewBindings.findChildViewById(rootView, id);
      if (printTicketSwitch == null) {
        break missingId;
      }

      id = R.id.test_drive_banner;
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBanner == null) {
        break missingId;
      }
      // As with notifyReady, the banner's children are reached through this nested binding, not
      // through fields of this class.
      TestDriveBannerLayoutBinding binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);

      id = R.id.ticketAmount;
      TextView ticketAmount = ViewBindings.findChildViewById(rootView, id);
      if (ticketAmount == null) {
        break missingId;
      }

      id = R.id.ticketAmountAndCDOptionsLayout;
      ConstraintLayout ticketAmountAndCDOptionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (ticketAmountAndCDOptionsLayout == null) {
        break missingId;
      }

      id = R.id.ticketNameET;
      EditText ticketNameET = ViewBindings.findChildViewById(rootView, id);
      if (ticketNameET == null) {
        break missingId;
      }

      // Example: a layout that lacks this separator but holds every earlier view breaks here with
      // id equal to R.id.ticket_name_separator, and the toolbar is then never looked up.
      id = R.id.ticket_name_separator;
      View ticketNameSeparator = ViewBindings.findChildViewById(rootView, id);
      if (ticketNameSeparator == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only if all lookups succeeded. The LinearLayout cast is the last check and is not
      // covered by the missing-id message.
      return new FragmentCreateTicketBinding((LinearLayout) rootView, btnToggleCDAmountSwitch,
          cardIconIv, cardInfoTV, cardInstructionLL, createTicketButton, creditButton,
          editTextBillingStreet, editTextCVV, editTextCardNumber, editTextExpirationDate,
          editTextZipCode, employeeSpinner, emvNoteTV, giftCardButton, identifierSetsLL,
          keyedCCContainer, manualButton, binding_notifyReady, optionalFieldsNote, optionalNoteET,
          printTicketSwitch, binding_testDriveBanner, ticketAmount, ticketAmountAndCDOptionsLayout,
          ticketNameET, ticketNameSeparator, toolbar);
    }
    // Turns the numeric id left by the break into its full package:id/entry resource name, so the
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so a handler for that type also catches a layout missing a
    // required view, and no partial binding is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
