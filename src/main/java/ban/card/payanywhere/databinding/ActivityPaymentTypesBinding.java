/*
 * Gives typed access to every view of the activity_payment_types layout, a screen of switches,
 * description texts and groups for payment options. inflate builds the layout without attaching
 * it, adds it to the parent if asked, and then hands the root to bind. bind looks up 27 children
 * by id in a fixed order, stops at the first one that is absent and throws with that id's resource
 * name. Unlike the main screen binding, no field here can be null. The included test-drive banner
 * is held through its own binding instead of as a raw view.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

/**
 * Every field is final and set only by the private constructor, so a binding never changes after
 * it is built and a new one is needed each time the layout is inflated again.
 */
public final class ActivityPaymentTypesBinding implements ViewBinding {
  /**
   * The same view that was passed to bind, cast to ConstraintLayout and returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SwitchCompat allowCashSwitch;

  /**
   * A ConstraintLayout Group applies its visibility to all the views it references, so changing
   * this field, or any of the other Group fields, shows or hides those views together rather than
   * one at a time.
   */
  @NonNull
  public final Group allowPinDebitContainer;

  @NonNull
  public final SwitchCompat allowPinDebitSwitch;

  @NonNull
  public final TextView autoVoidDupeTransactionsDesc;

  @NonNull
  public final Group autoVoidDupeTransactionsGroup;

  @NonNull
  public final SwitchCompat autoVoidDupeTransactionsSwitch;

  @NonNull
  public final TextView cashDescriptionTv;

  @NonNull
  public final TextView cityGoodyearPaymentsDescriptionTv;

  @NonNull
  public final TextView ebtSnapPaymentsDescriptionTv;

  @NonNull
  public final Group enableCitiContainer;

  @NonNull
  public final SwitchCompat enableCitiPaySwitch;

  @NonNull
  public final Group enableEbtSnapContainer;

  @NonNull
  public final SwitchCompat enableEbtSnapSwitch;

  @NonNull
  public final Group enableGiftCardContainer;

  @NonNull
  public final SwitchCompat enableGiftCardSwitch;

  @NonNull
  public final SwitchCompat enableOfflineTxnsSwitch;

  @NonNull
  public final Group forcePinDebitContainer;

  @NonNull
  public final TextView forcePinDebitDescriptionTv;

  @NonNull
  public final SwitchCompat forcePinDebitSwitch;

  @NonNull
  public final TextView giftCardDescriptionTv;

  @NonNull
  public final Button giftCardSettings;

  @NonNull
  public final TextView offlineTransactionNote;

  @NonNull
  public final Group offlineTransactionsView;

  @NonNull
  public final TextView pinDebitDescriptionTv;

  @NonNull
  public final NestedScrollView scrollview;

  /**
   * A nested binding, not a View: the banner's children are reached through this object's own
   * fields.
   */
  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private so that instances come only from bind, which has already confirmed that every argument
   * is non-null.
   */
  private ActivityPaymentTypesBinding(@NonNull ConstraintLayout rootView,
      @NonNull SwitchCompat allowCashSwitch, @NonNull Group allowPinDebitContainer,
      @NonNull SwitchCompat allowPinDebitSwitch, @NonNull TextView autoVoidDupeTransactionsDesc,
      @NonNull Group autoVoidDupeTransactionsGroup,
      @NonNull SwitchCompat autoVoidDupeTransactionsSwitch, @NonNull TextView cashDescriptionTv,
      @NonNull TextView cityGoodyearPaymentsDescriptionTv,
      @NonNull TextView ebtSnapPaymentsDescriptionTv, @NonNull Group enableCitiContainer,
      @NonNull SwitchCompat enableCitiPaySwitch, @NonNull Group enableEbtSnapContainer,
      @NonNull SwitchCompat enableEbtSnapSwitch, @NonNull Group enableGiftCardContainer,
      @NonNull SwitchCompat enableGiftCardSwitch, @NonNull SwitchCompat enableOfflineTxnsSwitch,
      @NonNull Group forcePinDebitContainer, @NonNull TextView forcePinDebitDescriptionTv,
      @NonNull SwitchCompat forcePinDebitSwitch, @NonNull TextView giftCardDescriptionTv,
      @NonNull Button giftCardSettings, @NonNull TextView offlineTransactionNote,
      @NonNull Group offlineTransactionsView, @NonNull TextView pinDebitDescriptionTv,
      @NonNull NestedScrollView scrollview, @NonNull TestDriveBannerLayoutBinding testDriveBanner,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.allowCashSwitch = allowCashSwitch;
    this.allowPinDebitContainer = allowPinDebitContainer;
    this.allowPinDebitSwitch = allowPinDebitSwitch;
    this.autoVoidDupeTransactionsDesc = autoVoidDupeTransactionsDesc;
    this.autoVoidDupeTransactionsGroup = autoVoidDupeTransactionsGroup;
    this.autoVoidDupeTransactionsSwitch = autoVoidDupeTransactionsSwitch;
    this.cashDescriptionTv = cashDescriptionTv;
    this.cityGoodyearPaymentsDescriptionTv = cityGoodyearPaymentsDescriptionTv;
    this.ebtSnapPaymentsDescriptionTv = ebtSnapPaymentsDescriptionTv;
    this.enableCitiContainer = enableCitiContainer;
    this.enableCitiPaySwitch = enableCitiPaySwitch;
    this.enableEbtSnapContainer = enableEbtSnapContainer;
    this.enableEbtSnapSwitch = enableEbtSnapSwitch;
    this.enableGiftCardContainer = enableGiftCardContainer;
    this.enableGiftCardSwitch = enableGiftCardSwitch;
    this.enableOfflineTxnsSwitch = enableOfflineTxnsSwitch;
    this.forcePinDebitContainer = forcePinDebitContainer;
    this.forcePinDebitDescriptionTv = forcePinDebitDescriptionTv;
    this.forcePinDebitSwitch = forcePinDebitSwitch;
    this.giftCardDescriptionTv = giftCardDescriptionTv;
    this.giftCardSettings = giftCardSettings;
    this.offlineTransactionNote = offlineTransactionNote;
    this.offlineTransactionsView = offlineTransactionsView;
    this.pinDebitDescriptionTv = pinDebitDescriptionTv;
    this.scrollview = scrollview;
    this.testDriveBanner = testDriveBanner;
    this.toolbar = toolbar;
  }

  /**
   * Covariant override that returns ConstraintLayout instead of View, so callers can use
   * layout-specific methods without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPaymentTypesBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a parent and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPaymentTypesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout's root; with true it would
    // return the parent, and bind would then look up ids under the wrong view.
    View root = inflater.inflate(R.layout.activity_payment_types, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPaymentTypesBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block; id then names the missing view.
    int id;
    missingId: {
      // The order of these lookups decides which id is reported when several are absent; for
      // example, if both allowCashSwitch and toolbar are gone, the exception names allowCashSwitch
      // because it is checked first.
      id = R.id.allowCashSwitch;
      // findChildViewById is generic, so the result is cast to the declared type when it is
      // assigned; a view of a different type under this id throws ClassCastException here instead
      // of failing the null check.
      SwitchCompat allowCashSwitch = ViewBindings.findChildViewById(rootView, id);
      if (allowCashSwitch == null) {
        break missingId;
      }

      id = R.id.allow_pin_debit_container;
      Group allowPinDebitContainer = ViewBindings.findChildViewById(rootView, id);
      if (allowPinDebitContainer == null) {
        break missingId;
      }

      id = R.id.allowPinDebitSwitch;
      SwitchCompat allowPinDebitSwitch = ViewBindings.findChildViewById(rootView, id);
      if (allowPinDebitSwitch == null) {
        break missingId;
      }

      id = R.id.autoVoidDupeTransactionsDesc;
      TextView autoVoidDupeTransactionsDesc = ViewBindings.findChildViewById(rootView, id);
      if (autoVoidDupeTransactionsDesc == null) {
        break missingId;
      }

      id = R.id.autoVoidDupeTransactionsGroup;
      Group autoVoidDupeTransactionsGroup = ViewBindings.findChildViewById(rootView, id);
      if (autoVoidDupeTransactionsGroup == null) {
        break missingId;
      }

      id = R.id.autoVoidDupeTransactionsSwitch;
      SwitchCompat autoVoidDupeTransactionsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoVoidDupeTransactionsSwitch == null) {
        break missingId;
      }

      id = R.id.cash_description_tv;
      TextView cashDescriptionTv = ViewBindings.findChildViewById(rootView, id);
      if (cashDescriptionTv == null) {
        break missingId;
      }

      id = R.id.city_goodyear_payments_description_tv;
      TextView cityGoodyearPaymentsDescriptionTv = ViewBindings.findChildViewById(rootView, id);
      if (cityGoodyearPaymentsDescriptionTv == null) {
        break missingId;
      }

      id = R.id.ebt_snap_payments_description_tv;
      TextView ebtSnapPaymentsDescriptionTv = ViewBindings.findChildViewById(rootView, id);
      if (ebtSnapPaymentsDescriptionTv == null) {
        break missingId;
      }

      // Each option's group and its switch are looked up separately, and both must exist even
      // though the group may be the one that hides the switch.
      id = R.id.enable_citi_container;
      Group enableCitiContainer = ViewBindings.findChildViewById(rootView, id);
      if (enableCitiContainer == null) {
        break missingId;
      }

      id = R.id.enableCitiPaySwitch;
      SwitchCompat enableCitiPaySwitch = ViewBindings.findChildViewById(rootView, id);
      if (enableCitiPaySwitch == null) {
        break missingId;
      }

      id = R.id.enable_ebt_snap_container;
      Group enableEbtSnapContainer = ViewBindings.findChildViewById(rootView, id);
      if (enableEbtSnapContainer == null) {
        break missingId;
      }

      id = R.id.enableEbtSnapSwitch;
      SwitchCompat enableEbtSnapSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enableEbtSnapSwitch == null) {
        break missingId;
      }

      id = R.id.enable_gift_card_container;
      Group enableGiftCardContainer = ViewBindings.findChildViewById(rootView, id);
      if (enableGiftCardContainer == null) {
        break missingId;
      }

      id = R.id.enableGiftCardSwitch;
      SwitchCompat enableGiftCardSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enableGiftCardSwitch == null) {
        break missingId;
      }

      id = R.id.enableOfflineTxnsSwitch;
      SwitchCompat enableOfflineTxnsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enableOfflineTxnsSwitch == null) {
        break missingId;
      }

      id = R.id.force_pin_debit_container;
      Group forcePinDebitContainer = ViewBindings.findChildViewById(rootView, id);
      if (forcePinDebitContainer == null) {
        break missingId;
      }

      id = R.id.force_pin_debit_description_tv;
      TextView forcePinDebitDescriptionTv = ViewBindings.findChildViewById(rootView, id);
      if (forcePinDebitDescriptionTv == null) {
        break missingId;
      }

      id = R.id.forcePinDebitSwitch;
      SwitchCompat forcePinDebitSwitch = ViewBindings.findChildViewById(rootView, id);
      if (forcePinDebitSwitch == null) {
        break missingId;
      }

      id = R.id.gift_card_description_tv;
      TextView giftCardDescriptionTv = ViewBindings.findChildViewById(rootView, id);
      if (giftCardDescriptionTv == null) {
        break missingId;
      }

      id = R.id.gift_card_settings;
      // Same lookup as the switches; only the declared type differs, and that type decides the
      // cast applied to the result.
      Button giftCardSettings = ViewBindings.findChildViewById(rootView, id);
      if (giftCardSettings == null) {
        break missingId;
      }

      id = R.id.offlineTransactionNote;
      TextView offlineTransactionNote = ViewBindings.findChildViewById(rootView, id);
      if (offlineTransactionNote == null) {
        break missingId;
      }

      id = R.id.offline_transactions_view;
      Group offlineTransactionsView = ViewBindings.findChildViewById(rootView, id);
      if (offlineTransactionsView == null) {
        break missingId;
      }

      id = R.id.pin_debit_description_tv;
      TextView pinDebitDescriptionTv = ViewBindings.findChildViewById(rootView, id);
      if (pinDebitDescriptionTv == null) {
        break missingId;
      }

      id = R.id.scrollview;
      NestedScrollView scrollview = ViewBindings.findChildViewById(rootView, id);
      if (scrollview == null) {
        break missingId;
      }

      id = R.id.test_drive_banner;
      // Held as a plain View because only the nested binding built from it is stored, not the view
      // itself.
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBanner == null) {
        break missingId;
      }
      // An exception thrown by this nested bind leaves the method at once and does not pass
      // through the missingId path below.
      TestDriveBannerLayoutBinding binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);

      // Checked after the banner is bound, so a missing toolbar is reported only once the banner
      // binding has succeeded.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The ConstraintLayout cast comes last, so a root of another type throws ClassCastException
      // only after all 27 children have been found.
      return new ActivityPaymentTypesBinding((ConstraintLayout) rootView, allowCashSwitch,
          allowPinDebitContainer, allowPinDebitSwitch, autoVoidDupeTransactionsDesc,
          autoVoidDupeTransactionsGroup, autoVoidDupeTransactionsSwitch, cashDescriptionTv,
          cityGoodyearPaymentsDescriptionTv, ebtSnapPaymentsDescriptionTv, enableCitiContainer,
          enableCitiPaySwitch, enableEbtSnapContainer, enableEbtSnapSwitch, enableGiftCardContainer,
          enableGiftCardSwitch, enableOfflineTxnsSwitch, forcePinDebitContainer,
          forcePinDebitDescriptionTv, forcePinDebitSwitch, giftCardDescriptionTv, giftCardSettings,
          offlineTransactionNote, offlineTransactionsView, pinDebitDescriptionTv, scrollview,
          binding_testDriveBanner, toolbar);
    }
    // Reached only through a break, so id still holds the id that failed; getResourceName turns it
    // into a package:type/entry string, for example one ending in id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
