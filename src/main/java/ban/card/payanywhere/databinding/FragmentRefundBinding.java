/*
 * Gives typed access to the fragment_refund layout: a LinearLayout root, twenty-three required
 * child views, and a nested binding for an included banner layout. The inflate methods create the
 * tree and pass its root to bind. bind resolves the children in a fixed order, and a missing id
 * sends control to one shared exception whose message names that id. For the banner, bind finds
 * the included root as a plain view and builds its own binding from it. Callers then reach every
 * view, plus the banner's views, through the public final fields.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.jalrorex.paengine.view.PreventCursorPositionEditText;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

public final class FragmentRefundBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootLayout;

  @NonNull
  public final ConstraintLayout buttonsContainer;

  @NonNull
  public final PreventCursorPositionEditText customAmountEditText;

  @NonNull
  public final ConstraintLayout customAmountRow;

  @NonNull
  public final Button customRefund;

  @NonNull
  public final TextView customRefundTipTextView;

  @NonNull
  public final TextView customRefundTv;

  @NonNull
  public final Button itemizedRefund;

  @NonNull
  public final TextView prevRefundRow;

  /**
   * A ConstraintLayout Group is a helper whose visibility is applied to the views it references.
   * It is not itself a container, so showing or hiding this field affects the referenced views as
   * a set. The same holds for refundTaxRow and refundTipRow.
   */
  @NonNull
  public final Group refundAllRow;

  @NonNull
  public final SwitchCompat refundAllSwitch;

  @NonNull
  public final TextView refundAllTv;

  @NonNull
  public final TextView refundAmountTextView;

  @NonNull
  public final ConstraintLayout refundButton;

  @NonNull
  public final LinearLayout refundItemsContainer;

  @NonNull
  public final TextView refundLabelTextView;

  @NonNull
  public final TextView refundSubtotalRow;

  @NonNull
  public final Group refundTaxRow;

  @NonNull
  public final TextView refundTaxValue;

  @NonNull
  public final PreventCursorPositionEditText refundTipEditText;

  @NonNull
  public final Group refundTipRow;

  @NonNull
  public final TextView taxTitleTv;

  /**
   * Holds a nested binding rather than a view. The banner's child views are reached through this
   * object's own fields.
   */
  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final TextView tipLimitLabel;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Only bind calls this, and only after each view argument has been checked for null.
   */
  private FragmentRefundBinding(@NonNull LinearLayout rootLayout,
      @NonNull ConstraintLayout buttonsContainer,
      @NonNull PreventCursorPositionEditText customAmountEditText,
      @NonNull ConstraintLayout customAmountRow, @NonNull Button customRefund,
      @NonNull TextView customRefundTipTextView, @NonNull TextView customRefundTv,
      @NonNull Button itemizedRefund, @NonNull TextView prevRefundRow, @NonNull Group refundAllRow,
      @NonNull SwitchCompat refundAllSwitch, @NonNull TextView refundAllTv,
      @NonNull TextView refundAmountTextView, @NonNull ConstraintLayout refundButton,
      @NonNull LinearLayout refundItemsContainer, @NonNull TextView refundLabelTextView,
      @NonNull TextView refundSubtotalRow, @NonNull Group refundTaxRow,
      @NonNull TextView refundTaxValue, @NonNull PreventCursorPositionEditText refundTipEditText,
      @NonNull Group refundTipRow, @NonNull TextView taxTitleTv,
      @NonNull TestDriveBannerLayoutBinding testDriveBanner, @NonNull TextView tipLimitLabel,
      @NonNull MaterialToolbar toolbar) {
    this.rootLayout = rootLayout;
    this.buttonsContainer = buttonsContainer;
    this.customAmountEditText = customAmountEditText;
    this.customAmountRow = customAmountRow;
    this.customRefund = customRefund;
    this.customRefundTipTextView = customRefundTipTextView;
    this.customRefundTv = customRefundTv;
    this.itemizedRefund = itemizedRefund;
    this.prevRefundRow = prevRefundRow;
    this.refundAllRow = refundAllRow;
    this.refundAllSwitch = refundAllSwitch;
    this.refundAllTv = refundAllTv;
    this.refundAmountTextView = refundAmountTextView;
    this.refundButton = refundButton;
    this.refundItemsContainer = refundItemsContainer;
    this.refundLabelTextView = refundLabelTextView;
    this.refundSubtotalRow = refundSubtotalRow;
    this.refundTaxRow = refundTaxRow;
    this.refundTaxValue = refundTaxValue;
    this.refundTipEditText = refundTipEditText;
    this.refundTipRow = refundTipRow;
    this.taxTitleTv = taxTitleTv;
    this.testDriveBanner = testDriveBanner;
    this.tipLimitLabel = tipLimitLabel;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  /**
   * Inflates without a container, so the caller receives an unattached root whose XML layout
   * parameters were not applied by any parent.
   */
  @NonNull
  public static FragmentRefundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRefundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that bind gets the layout root and not the parent. A given
    // parent still supplies layout parameters, and attaching is done explicitly afterward.
    View root = inflater.inflate(R.layout.fragment_refund, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRefundBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    // The labelled block gives every failed lookup one exit to the error path below, with id set
    // to the id that failed. Falling through to the return means all twenty-four lookups
    // succeeded.
    missingId: {
      // Resource ids here mix underscore and camel-case names, while the fields use camel case.
      // The error message shows the resource name as written, such as buttons_container rather
      // than buttonsContainer.
      id = R.id.buttons_container;
      ConstraintLayout buttonsContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.customAmountEditText;
      // The view with this id must be a PreventCursorPositionEditText. Any other type makes the
      // cast throw ClassCastException instead of reaching the null check.
      PreventCursorPositionEditText customAmountEditText =
          (PreventCursorPositionEditText) ViewBindings.findChildViewById(rootView, id);
      if (customAmountEditText == null) {
        break missingId;
      }

      id = R.id.customAmountRow;
      ConstraintLayout customAmountRow = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (customAmountRow == null) {
        break missingId;
      }

      id = R.id.customRefund;
      Button customRefund = (Button) ViewBindings.findChildViewById(rootView, id);
      if (customRefund == null) {
        break missingId;
      }

      id = R.id.customRefundTipTextView;
      TextView customRefundTipTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (customRefundTipTextView == null) {
        break missingId;
      }

      id = R.id.custom_refund_tv;
      TextView customRefundTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (customRefundTv == null) {
        break missingId;
      }

      id = R.id.itemizedRefund;
      Button itemizedRefund = (Button) ViewBindings.findChildViewById(rootView, id);
      if (itemizedRefund == null) {
        break missingId;
      }

      id = R.id.prevRefundRow;
      TextView prevRefundRow = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (prevRefundRow == null) {
        break missingId;
      }

      id = R.id.refundAllRow;
      // A Group is found by id like any other view, so it must be declared inside the tree under
      // rootView.
      Group refundAllRow = (Group) ViewBindings.findChildViewById(rootView, id);
      if (refundAllRow == null) {
        break missingId;
      }

      id = R.id.refundAllSwitch;
      SwitchCompat refundAllSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (refundAllSwitch == null) {
        break missingId;
      }

      id = R.id.refund_all_tv;
      TextView refundAllTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (refundAllTv == null) {
        break missingId;
      }

      id = R.id.refundAmountTextView;
      TextView refundAmountTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (refundAmountTextView == null) {
        break missingId;
      }

      id = R.id.refundButton;
      // This id is bound as a ConstraintLayout, not a Button, so the layout must declare it with
      // that type or the cast fails.
      ConstraintLayout refundButton = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (refundButton == null) {
        break missingId;
      }

      id = R.id.refundItemsContainer;
      LinearLayout refundItemsContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (refundItemsContainer == null) {
        break missingId;
      }

      id = R.id.refundLabelTextView;
      TextView refundLabelTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (refundLabelTextView == null) {
        break missingId;
      }

      id = R.id.refundSubtotalRow;
      TextView refundSubtotalRow = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (refundSubtotalRow == null) {
        break missingId;
      }

      id = R.id.refundTaxRow;
      Group refundTaxRow = (Group) ViewBindings.findChildViewById(rootView, id);
      if (refundTaxRow == null) {
        break missingId;
      }

      id = R.id.refundTaxValue;
      TextView refundTaxValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (refundTaxValue == null) {
        break missingId;
      }

      id = R.id.refundTipEditText;
      PreventCursorPositionEditText refundTipEditText =
          (PreventCursorPositionEditText) ViewBindings.findChildViewById(rootView, id);
      if (refundTipEditText == null) {
        break missingId;
      }

      id = R.id.refundTipRow;
      Group refundTipRow = (Group) ViewBindings.findChildViewById(rootView, id);
      if (refundTipRow == null) {
        break missingId;
      }

      id = R.id.tax_title_tv;
      TextView taxTitleTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (taxTitleTv == null) {
        break missingId;
      }

      id = R.id.test_drive_banner;
      // The included banner is looked up without a cast because only its presence is checked here,
      // and its content is resolved by the nested bind.
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBanner == null) {
        break missingId;
      }
      // The nested bind runs before tipLimitLabel and toolbar are checked. An exception it raises
      // leaves this method directly and never reaches the message built below.
      TestDriveBannerLayoutBinding binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);

      id = R.id.tipLimitLabel;
      TextView tipLimitLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tipLimitLabel == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Example: a layout whose top element is a ConstraintLayout passes all child lookups but
      // fails here with ClassCastException, so the root type is a precondition just like the child
      // ids.
      return new FragmentRefundBinding((LinearLayout) rootView, buttonsContainer,
          customAmountEditText, customAmountRow, customRefund, customRefundTipTextView,
          customRefundTv, itemizedRefund, prevRefundRow, refundAllRow, refundAllSwitch,
          refundAllTv, refundAmountTextView, refundButton, refundItemsContainer, refundLabelTextView,
          refundSubtotalRow, refundTaxRow, refundTaxValue, refundTipEditText, refundTipRow,
          taxTitleTv, binding_testDriveBanner, tipLimitLabel, toolbar);
    }
    // Example: if refundAllSwitch is found but refund_all_tv is missing, id holds
    // R.id.refund_all_tv. getResourceName yields its package:type/entry name, so the message ends
    // with id/refund_all_tv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
