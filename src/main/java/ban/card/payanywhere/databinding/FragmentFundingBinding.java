/*
 * Gives typed, non-null references to the views of the fragment_funding layout. A caller either
 * inflates the layout through one of the inflate methods or hands an already inflated root to
 * bind. Both paths end in bind, which looks up each required child by id in a fixed order and
 * stops at the first one that is absent. Only when every lookup succeeds does bind call the
 * private constructor, which stores the root and every found view in final fields that never
 * change afterwards. The test drive banner is held as its own nested binding rather than as a raw
 * view.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

/**
 * Instances exist only through bind, since the constructor is private, so every public field is
 * non-null for the lifetime of the object.
 */
public final class FragmentFundingBinding implements ViewBinding {
  /**
   * Root of the inflated layout. bind casts it to ConstraintLayout, so a layout whose top view has
   * another type fails there with a ClassCastException, but only after all child lookups have
   * passed.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText cardExpirationDateEditText;

  @NonNull
  public final ConstraintLayout cardInputLayout;

  /**
   * A ConstraintLayout Group applies its visibility to the views it references, so setting this
   * one field's visibility changes every view the layout lists in it.
   */
  @NonNull
  public final Group cardLayout;

  @NonNull
  public final EditText cardNameEditText;

  @NonNull
  public final EditText cardNumberEditText;

  @NonNull
  public final TextView debitCardInformationTv;

  @NonNull
  public final TextView enableInstantFundingDescriptionTv;

  @NonNull
  public final SwitchCompat enableInstantFundingSwitch;

  @NonNull
  public final TextView enableInstantFundingTitleTv;

  @NonNull
  public final TextView instantFundingDescriptionTv;

  @NonNull
  public final TextView instantFundingFaqTv;

  @NonNull
  public final ConstraintLayout instantFundingLayout;

  @NonNull
  public final TextView nextDayFundingDefaultDescriptionTv;

  @NonNull
  public final TextView nextDayFundingDefaultTitleTv;

  @NonNull
  public final ConstraintLayout nextDayFundingLayout;

  @NonNull
  public final RadioButton nextDayFundingRB;

  @NonNull
  public final RadioGroup radioGroupContainer;

  @NonNull
  public final TextView sameDayFundingDescriptionTv;

  @NonNull
  public final ConstraintLayout sameDayFundingLayout;

  @NonNull
  public final RadioButton sameDayFundingRB;

  @NonNull
  public final TextView sameDayFundingTitleTv;

  @NonNull
  public final Button saveCardButton;

  /**
   * Nested binding built in bind from the view with id test_drive_banner; the banner's own views
   * are reached through this object, not through fields here.
   */
  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Assigns every argument unchanged and does no checks of its own; it relies on bind having
   * rejected any null lookup before calling it.
   */
  private FragmentFundingBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText cardExpirationDateEditText, @NonNull ConstraintLayout cardInputLayout,
      @NonNull Group cardLayout, @NonNull EditText cardNameEditText,
      @NonNull EditText cardNumberEditText, @NonNull TextView debitCardInformationTv,
      @NonNull TextView enableInstantFundingDescriptionTv,
      @NonNull SwitchCompat enableInstantFundingSwitch,
      @NonNull TextView enableInstantFundingTitleTv, @NonNull TextView instantFundingDescriptionTv,
      @NonNull TextView instantFundingFaqTv, @NonNull ConstraintLayout instantFundingLayout,
      @NonNull TextView nextDayFundingDefaultDescriptionTv,
      @NonNull TextView nextDayFundingDefaultTitleTv, @NonNull ConstraintLayout nextDayFundingLayout,
      @NonNull RadioButton nextDayFundingRB, @NonNull RadioGroup radioGroupContainer,
      @NonNull TextView sameDayFundingDescriptionTv,
      @NonNull ConstraintLayout sameDayFundingLayout, @NonNull RadioButton sameDayFundingRB,
      @NonNull TextView sameDayFundingTitleTv, @NonNull Button saveCardButton,
      @NonNull TestDriveBannerLayoutBinding testDriveBanner, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.cardExpirationDateEditText = cardExpirationDateEditText;
    this.cardInputLayout = cardInputLayout;
    this.cardLayout = cardLayout;
    this.cardNameEditText = cardNameEditText;
    this.cardNumberEditText = cardNumberEditText;
    this.debitCardInformationTv = debitCardInformationTv;
    this.enableInstantFundingDescriptionTv = enableInstantFundingDescriptionTv;
    this.enableInstantFundingSwitch = enableInstantFundingSwitch;
    this.enableInstantFundingTitleTv = enableInstantFundingTitleTv;
    this.instantFundingDescriptionTv = instantFundingDescriptionTv;
    this.instantFundingFaqTv = instantFundingFaqTv;
    this.instantFundingLayout = instantFundingLayout;
    this.nextDayFundingDefaultDescriptionTv = nextDayFundingDefaultDescriptionTv;
    this.nextDayFundingDefaultTitleTv = nextDayFundingDefaultTitleTv;
    this.nextDayFundingLayout = nextDayFundingLayout;
    this.nextDayFundingRB = nextDayFundingRB;
    this.radioGroupContainer = radioGroupContainer;
    this.sameDayFundingDescriptionTv = sameDayFundingDescriptionTv;
    this.sameDayFundingLayout = sameDayFundingLayout;
    this.sameDayFundingRB = sameDayFundingRB;
    this.sameDayFundingTitleTv = sameDayFundingTitleTv;
    this.saveCardButton = saveCardButton;
    this.testDriveBanner = testDriveBanner;
    this.toolbar = toolbar;
  }

  /**
   * Returns the root passed to bind, the view that contains every view held by this binding.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent and without attaching, so the root gets no layout params from a
   * container; equivalent to the three-argument form with null and false.
   */
  @NonNull
  public static FragmentFundingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFundingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only so the root receives layout params matching it;
    // attaching is always false here and is done below instead.
    View root = inflater.inflate(R.layout.fragment_funding, parent, false);
    // When attachToParent is true the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first missing id, so the order of lookups below decides
   * which id is reported when several are absent. For example, if both cardNameEditText and
   * toolbar are missing, the message names cardNameEditText because it is checked first.
   */
  @NonNull
  public static FragmentFundingBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    // Breaking out of this labelled block skips the return and falls through to the error path,
    // with id still holding the failing lookup's id.
    missingId: {
      id = R.id.cardExpirationDateEditText;
      EditText cardExpirationDateEditText = ViewBindings.findChildViewById(rootView, id);
      if (cardExpirationDateEditText == null) {
        break missingId;
      }

      id = R.id.cardInputLayout;
      ConstraintLayout cardInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardInputLayout == null) {
        break missingId;
      }

      id = R.id.cardLayout;
      Group cardLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardLayout == null) {
        break missingId;
      }

      id = R.id.cardNameEditText;
      EditText cardNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (cardNameEditText == null) {
        break missingId;
      }

      id = R.id.cardNumberEditText;
      EditText cardNumberEditText = ViewBindings.findChildViewById(rootView, id);
      if (cardNumberEditText == null) {
        break missingId;
      }

      id = R.id.debit_card_information_tv;
      TextView debitCardInformationTv = ViewBindings.findChildViewById(rootView, id);
      if (debitCardInformationTv == null) {
        break missingId;
      }

      id = R.id.enable_instant_funding_description_tv;
      TextView enableInstantFundingDescriptionTv = ViewBindings.findChildViewById(rootView, id);
      if (enableInstantFundingDescriptionTv == null) {
        break missingId;
      }

      id = R.id.enableInstantFundingSwitch;
      SwitchCompat enableInstantFundingSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enableInstantFundingSwitch == null) {
        break missingId;
      }

      id = R.id.enable_instant_funding_title_tv;
      TextView enableInstantFundingTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (enableInstantFundingTitleTv == null) {
        break missingId;
      }

      id = R.id.instant_funding_description_tv;
      TextView instantFundingDescriptionTv = ViewBindings.findChildViewById(rootView, id);
      if (instantFundingDescriptionTv == null) {
        break missingId;
      }

      id = R.id.instant_funding_faq_tv;
      TextView instantFundingFaqTv = ViewBindings.findChildViewById(rootView, id);
      if (instantFundingFaqTv == null) {
        break missingId;
      }

      id = R.id.instantFundingLayout;
      ConstraintLayout instantFundingLayout = ViewBindings.findChildViewById(rootView, id);
      if (instantFundingLayout == null) {
        break missingId;
      }

      id = R.id.next_day_funding_default_description_tv;
      TextView nextDayFundingDefaultDescriptionTv = ViewBindings.findChildViewById(rootView, id);
      if (nextDayFundingDefaultDescriptionTv == null) {
        break missingId;
      }

      id = R.id.next_day_funding_default_title_tv;
      TextView nextDayFundingDefaultTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (nextDayFundingDefaultTitleTv == null) {
        break missingId;
      }

      id = R.id.nextDayFundingLayout;
      ConstraintLayout nextDayFundingLayout = ViewBindings.findChildViewById(rootView, id);
      if (nextDayFundingLayout == null) {
        break missingId;
      }

      id = R.id.nextDayFundingRB;
      RadioButton nextDayFundingRB = ViewBindings.findChildViewById(rootView, id);
      if (nextDayFundingRB == null) {
        break missingId;
      }

      id = R.id.radio_group_container;
      RadioGroup radioGroupContainer = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupContainer == null) {
        break missingId;
      }

      id = R.id.same_day_funding_description_tv;
      TextView sameDayFundingDescriptionTv = ViewBindings.findChildViewById(rootView, id);
      if (sameDayFundingDescriptionTv == null) {
        break missingId;
      }

      id = R.id.sameDayFundingLayout;
      ConstraintLayout sameDayFundingLayout = ViewBindings.findChildViewById(rootView, id);
      if (sameDayFundingLayout == null) {
        break missingId;
      }

      id = R.id.sameDayFundingRB;
      RadioButton sameDayFundingRB = ViewBindings.findChildViewById(rootView, id);
      if (sameDayFundingRB == null) {
        break missingId;
      }

      id = R.id.same_day_funding_title_tv;
      TextView sameDayFundingTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (sameDayFundingTitleTv == null) {
        break missingId;
      }

      id = R.id.saveCardButton;
      Button saveCardButton = ViewBindings.findChildViewById(rootView, id);
      if (saveCardButton == null) {
        break missingId;
      }

      id = R.id.test_drive_banner;
      // Looked up as a plain View because only the nested binding built from it is stored, not the
      // view itself.
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBanner == null) {
        break missingId;
      }
      // If this call throws, the toolbar lookup below never runs.
      TestDriveBannerLayoutBinding binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view; the cast of the root happens here,
      // after the child checks.
      return new FragmentFundingBinding((ConstraintLayout) rootView, cardExpirationDateEditText,
          cardInputLayout, cardLayout, cardNameEditText, cardNumberEditText, debitCardInformationTv,
          enableInstantFundingDescriptionTv, enableInstantFundingSwitch, enableInstantFundingTitleTv,
          instantFundingDescriptionTv, instantFundingFaqTv, instantFundingLayout,
          nextDayFundingDefaultDescriptionTv, nextDayFundingDefaultTitleTv, nextDayFundingLayout,
          nextDayFundingRB, radioGroupContainer, sameDayFundingDescriptionTv, sameDayFundingLayout,
          sameDayFundingRB, sameDayFundingTitleTv, saveCardButton, binding_testDriveBanner, toolbar);
    }
    // getResourceName gives the full name in package:type/entry form, for example
    // <package>:id/toolbar when the toolbar lookup was the one that failed.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers get an exception naming the id rather than a null field, so a layout that drops or
    // renames an id fails when binding instead of on first use of that field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
