/*
 * Wraps the view tree of the activity_cash_discount layout so callers reach each required child
 * through a typed public final field instead of repeated id lookups. Both inflate overloads create
 * the layout and hand its root to bind. bind finds each child by id, wraps the banner view in its
 * own nested binding, and then passes everything to the private constructor. If any lookup returns
 * null, bind stops at that id and throws, so a returned instance has no null fields. getRoot hands
 * back the same root that bind received.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.jalrorex.view.CustomNumberEditText;

/**
 * The only way to get an instance is through bind, because the constructor is private. Each field
 * is assigned once there and never changes afterwards.
 */
public final class ActivityCashDiscountBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout because bind casts the root to that type before constructing.
   * getRoot returns it unchanged.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout Group helper. Setting its visibility applies to the views it references in
   * the layout, so one call can show or hide a whole block of rows.
   */
  @NonNull
  public final Group afterCDEnabledLL;

  @NonNull
  public final TextView amountByPercentSettingExplanation;

  @NonNull
  public final View amountByPercentViewSpacer;

  /**
   * The layout must declare this id as a CustomNumberEditText or a subclass. findChildViewById is
   * generic and the cast happens at the assignment in bind, so a mismatched type fails there with
   * ClassCastException.
   */
  @NonNull
  public final CustomNumberEditText amtByPercentET;

  @NonNull
  public final TextView amtByPercentLabel;

  @NonNull
  public final Group amtByPercentLayout;

  @NonNull
  public final TextView applyFixedAmountSettingExplanation;

  @NonNull
  public final CustomNumberEditText applyFixedAmtET;

  @NonNull
  public final TextView applyFixedAmtLabel;

  @NonNull
  public final Group applyFixedAmtLayout;

  @NonNull
  public final Group cashDiscountSectionRelativeLayout;

  @NonNull
  public final TextView cashDiscountSignage;

  @NonNull
  public final SwitchCompat discountedCashDisplaySwitch;

  @NonNull
  public final TextView displayCashPriceHeader;

  @NonNull
  public final TextView displayCashPriceSettingExplanation;

  @NonNull
  public final Group displayCashPriceSwitchContainer;

  @NonNull
  public final TextView edgeDescriptionText;

  @NonNull
  public final TextView edgeProgramLabelText;

  @NonNull
  public final Group edgeProgramLayout;

  @NonNull
  public final TextView edgeProgramStatusLabel;

  @NonNull
  public final TextView edgeProgramTextTV;

  @NonNull
  public final SwitchCompat edgeProgramToggleSwitch;

  @NonNull
  public final TextView eitherFixOrPercentExplanation;

  @NonNull
  public final SwitchCompat enableCDSwitch;

  @NonNull
  public final SwitchCompat enablePTSwitch;

  @NonNull
  public final Group enablePTSwitchLayout;

  @NonNull
  public final TextView enablePerTransactionExplanation;

  @NonNull
  public final ImageView ivAbout;

  @NonNull
  public final TextView printSignageTV;

  @NonNull
  public final TextView signageLabel;

  @NonNull
  public final ConstraintLayout signageLayout;

  /**
   * This is a binding, not a view. Its children are reached through the nested object, and the
   * banner's root view is not stored as a separate field here.
   */
  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final Group updateToEdge;

  @NonNull
  public final View upgradeEdgeProgramViewSpacer;

  @NonNull
  public final View upgradeToEdgeBackground;

  @NonNull
  public final TextView upgradeToEdgeTV;

  /**
   * Many parameters share the same type, so swapping two of them would still compile. Any change
   * to the parameter order must be matched exactly at the call at the end of bind.
   */
  private ActivityCashDiscountBinding(@NonNull ConstraintLayout rootView,
      @NonNull Group afterCDEnabledLL, @NonNull TextView amountByPercentSettingExplanation,
      @NonNull View amountByPercentViewSpacer, @NonNull CustomNumberEditText amtByPercentET,
      @NonNull TextView amtByPercentLabel, @NonNull Group amtByPercentLayout,
      @NonNull TextView applyFixedAmountSettingExplanation,
      @NonNull CustomNumberEditText applyFixedAmtET, @NonNull TextView applyFixedAmtLabel,
      @NonNull Group applyFixedAmtLayout, @NonNull Group cashDiscountSectionRelativeLayout,
      @NonNull TextView cashDiscountSignage, @NonNull SwitchCompat discountedCashDisplaySwitch,
      @NonNull TextView displayCashPriceHeader, @NonNull TextView displayCashPriceSettingExplanation,
      @NonNull Group displayCashPriceSwitchContainer, @NonNull TextView edgeDescriptionText,
      @NonNull TextView edgeProgramLabelText, @NonNull Group edgeProgramLayout,
      @NonNull TextView edgeProgramStatusLabel, @NonNull TextView edgeProgramTextTV,
      @NonNull SwitchCompat edgeProgramToggleSwitch,
      @NonNull TextView eitherFixOrPercentExplanation, @NonNull SwitchCompat enableCDSwitch,
      @NonNull SwitchCompat enablePTSwitch, @NonNull Group enablePTSwitchLayout,
      @NonNull TextView enablePerTransactionExplanation, @NonNull ImageView ivAbout,
      @NonNull TextView printSignageTV, @NonNull TextView signageLabel,
      @NonNull ConstraintLayout signageLayout, @NonNull TestDriveBannerLayoutBinding testDriveBanner,
      @NonNull TextView textView7, @NonNull MaterialToolbar toolbar, @NonNull Group updateToEdge,
      @NonNull View upgradeEdgeProgramViewSpacer, @NonNull View upgradeToEdgeBackground,
      @NonNull TextView upgradeToEdgeTV) {
    this.rootView = rootView;
    this.afterCDEnabledLL = afterCDEnabledLL;
    this.amountByPercentSettingExplanation = amountByPercentSettingExplanation;
    this.amountByPercentViewSpacer = amountByPercentViewSpacer;
    this.amtByPercentET = amtByPercentET;
    this.amtByPercentLabel = amtByPercentLabel;
    this.amtByPercentLayout = amtByPercentLayout;
    this.applyFixedAmountSettingExplanation = applyFixedAmountSettingExplanation;
    this.applyFixedAmtET = applyFixedAmtET;
    this.applyFixedAmtLabel = applyFixedAmtLabel;
    this.applyFixedAmtLayout = applyFixedAmtLayout;
    this.cashDiscountSectionRelativeLayout = cashDiscountSectionRelativeLayout;
    this.cashDiscountSignage = cashDiscountSignage;
    this.discountedCashDisplaySwitch = discountedCashDisplaySwitch;
    this.displayCashPriceHeader = displayCashPriceHeader;
    this.displayCashPriceSettingExplanation = displayCashPriceSettingExplanation;
    this.displayCashPriceSwitchContainer = displayCashPriceSwitchContainer;
    this.edgeDescriptionText = edgeDescriptionText;
    this.edgeProgramLabelText = edgeProgramLabelText;
    this.edgeProgramLayout = edgeProgramLayout;
    this.edgeProgramStatusLabel = edgeProgramStatusLabel;
    this.edgeProgramTextTV = edgeProgramTextTV;
    this.edgeProgramToggleSwitch = edgeProgramToggleSwitch;
    this.eitherFixOrPercentExplanation = eitherFixOrPercentExplanation;
    this.enableCDSwitch = enableCDSwitch;
    this.enablePTSwitch = enablePTSwitch;
    this.enablePTSwitchLayout = enablePTSwitchLayout;
    this.enablePerTransactionExplanation = enablePerTransactionExplanation;
    this.ivAbout = ivAbout;
    this.printSignageTV = printSignageTV;
    this.signageLabel = signageLabel;
    this.signageLayout = signageLayout;
    this.testDriveBanner = testDriveBanner;
    this.textView7 = textView7;
    this.toolbar = toolbar;
    this.updateToEdge = updateToEdge;
    this.upgradeEdgeProgramViewSpacer = upgradeEdgeProgramViewSpacer;
    this.upgradeToEdgeBackground = upgradeToEdgeBackground;
    this.upgradeToEdgeTV = upgradeToEdgeTV;
  }

  /**
   * Returns the concrete ConstraintLayout type, so callers do not need to cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attaching. Without a parent, the inflater has nothing to build
   * layout params from, so the root's layout_ attributes are dropped until the view is added
   * somewhere.
   */
  @NonNull
  public static ActivityCashDiscountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCashDiscountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached, so inflate returns the new layout's root rather than the parent.
    // The parent, when given, still supplies the layout params. Attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_cash_discount, parent, false);
    // Passing true requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also accepts a root inflated elsewhere, provided it is a ConstraintLayout that contains every
   * required id. Lookups run in field order, and the banner's nested binding is built as soon as
   * its view is found.
   */
  @NonNull
  public static ActivityCashDiscountBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so the error below can name the missing view.
    int id;
    // Using a labeled block means each failed null check jumps to the throw after the block. A
    // complete run returns from inside the block, so the code after it runs only when a view is
    // missing. Only the first missing id in lookup order is reported, even if several are absent.
    missingId: {
      id = R.id.afterCDEnabledLL;
      // findChildViewById searches the children of rootView and their descendants, not rootView
      // itself. It returns null when no view has the id.
      Group afterCDEnabledLL = ViewBindings.findChildViewById(rootView, id);
      if (afterCDEnabledLL == null) {
        break missingId;
      }

      id = R.id.amount_by_percent_setting_explanation;
      TextView amountByPercentSettingExplanation = ViewBindings.findChildViewById(rootView, id);
      if (amountByPercentSettingExplanation == null) {
        break missingId;
      }

      id = R.id.amount_by_percent_view_spacer;
      View amountByPercentViewSpacer = ViewBindings.findChildViewById(rootView, id);
      if (amountByPercentViewSpacer == null) {
        break missingId;
      }

      id = R.id.amtByPercentET;
      CustomNumberEditText amtByPercentET = ViewBindings.findChildViewById(rootView, id);
      if (amtByPercentET == null) {
        break missingId;
      }

      id = R.id.amtByPercentLabel;
      TextView amtByPercentLabel = ViewBindings.findChildViewById(rootView, id);
      if (amtByPercentLabel == null) {
        break missingId;
      }

      id = R.id.amtByPercentLayout;
      Group amtByPercentLayout = ViewBindings.findChildViewById(rootView, id);
      if (amtByPercentLayout == null) {
        break missingId;
      }

      id = R.id.apply_fixed_amount_setting_explanation;
      TextView applyFixedAmountSettingExplanation = ViewBindings.findChildViewById(rootView, id);
      if (applyFixedAmountSettingExplanation == null) {
        break missingId;
      }

      id = R.id.applyFixedAmtET;
      CustomNumberEditText applyFixedAmtET = ViewBindings.findChildViewById(rootView, id);
      if (applyFixedAmtET == null) {
        break missingId;
      }

      id = R.id.applyFixedAmtLabel;
      TextView applyFixedAmtLabel = ViewBindings.findChildViewById(rootView, id);
      if (applyFixedAmtLabel == null) {
        break missingId;
      }

      id = R.id.applyFixedAmtLayout;
      Group applyFixedAmtLayout = ViewBindings.findChildViewById(rootView, id);
      if (applyFixedAmtLayout == null) {
        break missingId;
      }

      // A Group is checked like any other view. If the layout omits it, binding fails even though
      // a Group draws nothing itself.
      id = R.id.cashDiscountSectionRelativeLayout;
      Group cashDiscountSectionRelativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (cashDiscountSectionRelativeLayout == null) {
        break missingId;
      }

      id = R.id.cashDiscountSignage;
      TextView cashDiscountSignage = ViewBindings.findChildViewById(rootView, id);
      if (cashDiscountSignage == null) {
        break missingId;
      }

      id = R.id.discountedCashDisplaySwitch;
      SwitchCompat discountedCashDisplaySwitch = ViewBindings.findChildViewById(rootView, id);
      if (discountedCashDisplaySwitch == null) {
        break missingId;
      }

      id = R.id.displayCashPriceHeader;
      TextView displayCashPriceHeader = ViewBindings.findChildViewById(rootView, id);
      if (displayCashPriceHeader == null) {
        break missingId;
      }

      id = R.id.display_cash_price_setting_explanation;
      TextView displayCashPriceSettingExplanation = ViewBindings.findChildViewById(rootView, id);
      if (displayCashPriceSettingExplanation == null) {
        break missingId;
      }

      id = R.id.displayCashPriceSwitchContainer;
      Group displayCashPriceSwitchContainer = ViewBindings.findChildViewById(rootView, id);
      if (displayCashPriceSwitchContainer == null) {
        break missingId;
      }

      id = R.id.edgeDescriptionText;
      TextView edgeDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (edgeDescriptionText == null) {
        break missingId;
      }

      id = R.id.edgeProgramLabelText;
      TextView edgeProgramLabelText = ViewBindings.findChildViewById(rootView, id);
      if (edgeProgramLabelText == null) {
        break missingId;
      }

      // Resource ids here mix snake_case and camelCase, while the fields are all camelCase. Search
      // the layout by the R.id name shown, not by the field name.
      id = R.id.edge_program_layout;
      Group edgeProgramLayout = ViewBindings.findChildViewById(rootView, id);
      if (edgeProgramLayout == null) {
        break missingId;
      }

      id = R.id.edge_program_status_label;
      TextView edgeProgramStatusLabel = ViewBindings.findChildViewById(rootView, id);
      if (edgeProgramStatusLabel == null) {
        break missingId;
      }

      id = R.id.edgeProgramTextTV;
      TextView edgeProgramTextTV = ViewBindings.findChildViewById(rootView, id);
      if (edgeProgramTextTV == null) {
        break missingId;
      }

      id = R.id.edgeProgramToggleSwitch;
      SwitchCompat edgeProgramToggleSwitch = ViewBindings.findChildViewById(rootView, id);
      if (edgeProgramToggleSwitch == null) {
        break missingId;
      }

      id = R.id.either_fix_or_percent_explanation;
      TextView eitherFixOrPercentExplanation = ViewBindings.findChildViewById(rootView, id);
      if (eitherFixOrPercentExplanation == null) {
        break missingId;
      }

      id = R.id.enableCDSwitch;
      SwitchCompat enableCDSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enableCDSwitch == null) {
        break missingId;
      }

      id = R.id.enablePTSwitch;
      SwitchCompat enablePTSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enablePTSwitch == null) {
        break missingId;
      }

      id = R.id.enablePTSwitchLayout;
      Group enablePTSwitchLayout = ViewBindings.findChildViewById(rootView, id);
      if (enablePTSwitchLayout == null) {
        break missingId;
      }

      id = R.id.enable_per_transaction_explanation;
      TextView enablePerTransactionExplanation = ViewBindings.findChildViewById(rootView, id);
      if (enablePerTransactionExplanation == null) {
        break missingId;
      }

      id = R.id.iv_about;
      ImageView ivAbout = ViewBindings.findChildViewById(rootView, id);
      if (ivAbout == null) {
        break missingId;
      }

      id = R.id.printSignageTV;
      TextView printSignageTV = ViewBindings.findChildViewById(rootView, id);
      if (printSignageTV == null) {
        break missingId;
      }

      id = R.id.signage_label;
      TextView signageLabel = ViewBindings.findChildViewById(rootView, id);
      if (signageLabel == null) {
        break missingId;
      }

      id = R.id.signage_layout;
      // This nested container must be declared as a ConstraintLayout or a subclass, or the
      // assignment throws ClassCastException.
      ConstraintLayout signageLayout = ViewBindings.findChildViewById(rootView, id);
      if (signageLayout == null) {
        break missingId;
      }

      id = R.id.test_drive_banner;
      // Fetched as a plain View because only the banner's root is needed to build its binding. The
      // banner's root must carry this id.
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBanner == null) {
        break missingId;
      }
      // The nested bind performs the banner's own lookups. There is no try/catch here, so anything
      // it throws for a missing banner child passes up through this method unchanged, before the
      // later ids are checked.
      TestDriveBannerLayoutBinding binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);

      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.update_to_edge;
      Group updateToEdge = ViewBindings.findChildViewById(rootView, id);
      if (updateToEdge == null) {
        break missingId;
      }

      id = R.id.upgrade_edge_program_view_spacer;
      View upgradeEdgeProgramViewSpacer = ViewBindings.findChildViewById(rootView, id);
      if (upgradeEdgeProgramViewSpacer == null) {
        break missingId;
      }

      id = R.id.upgrade_to_edge_background;
      View upgradeToEdgeBackground = ViewBindings.findChildViewById(rootView, id);
      if (upgradeToEdgeBackground == null) {
        break missingId;
      }

      // Last lookup. Reaching the return below means every id in the block resolved.
      id = R.id.upgradeToEdgeTV;
      TextView upgradeToEdgeTV = ViewBindings.findChildViewById(rootView, id);
      if (upgradeToEdgeTV == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed. A missing id is therefore reported before
      // a wrong root type, and a root of another type fails here with ClassCastException.
      return new ActivityCashDiscountBinding((ConstraintLayout) rootView, afterCDEnabledLL,
          amountByPercentSettingExplanation, amountByPercentViewSpacer, amtByPercentET,
          amtByPercentLabel, amtByPercentLayout, applyFixedAmountSettingExplanation, applyFixedAmtET,
          applyFixedAmtLabel, applyFixedAmtLayout, cashDiscountSectionRelativeLayout,
          cashDiscountSignage, discountedCashDisplaySwitch, displayCashPriceHeader,
          displayCashPriceSettingExplanation, displayCashPriceSwitchContainer, edgeDescriptionText,
          edgeProgramLabelText, edgeProgramLayout, edgeProgramStatusLabel, edgeProgramTextTV,
          edgeProgramToggleSwitch, eitherFixOrPercentExplanation, enableCDSwitch, enablePTSwitch,
          enablePTSwitchLayout, enablePerTransactionExplanation, ivAbout, printSignageTV,
          signageLabel, signageLayout, binding_testDriveBanner, textView7, toolbar, updateToEdge,
          upgradeEdgeProgramViewSpacer, upgradeToEdgeBackground, upgradeToEdgeTV);
    }
    // Reached only through a break, with id still holding the lookup that failed. For example, if
    // amtByPercentET is absent, getResourceName returns a name of the form
    // package:id/amtByPercentET, and the message becomes "Missing required view with ID: "
    // followed by that name.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked, so neither inflate nor bind declares it. A mismatch between this
    // class and the layout surfaces at the first bind call.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
