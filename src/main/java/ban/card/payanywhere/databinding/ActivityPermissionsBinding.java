/*
 * Holds typed references to the views of the permissions screen so callers can use them without
 * repeated lookups. The inflate overloads build the view tree from R.layout.activity_permissions
 * and pass its root to bind. bind finds each required child by ID, wraps the included banner in
 * its own binding, and hands everything to the private constructor. If any ID is absent, bind
 * throws a NullPointerException naming that ID. All fields are final and set once, so an instance
 * reflects only the tree it was bound to.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;
import com.jalrorex.view.CustomDiscountEditText;

public final class ActivityPermissionsBinding implements ViewBinding {
  /**
   * This is the top of the inflated tree and is returned by getRoot. bind casts the view it
   * receives to LinearLayout, so the layout's root element must be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchCompat allowDisableTax;

  @NonNull
  public final RelativeLayout allowDisableTaxLayout;

  @NonNull
  public final TextView allowDisableTaxTv;

  @NonNull
  public final SwitchCompat allowRefundSwitch;

  @NonNull
  public final SwitchCompat allowVoidSwitch;

  @NonNull
  public final LinearLayout refundLimitAmountLayout;

  @NonNull
  public final CustomDiscountEditText refundLimitEditText;

  @NonNull
  public final TextView refundLimitPermissionNote;

  @NonNull
  public final LinearLayout subUserRefundVoidLimitLayout;

  /**
   * This field holds a nested binding for the included banner layout, not a plain view, so callers
   * reach the banner's children through it.
   */
  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final LinearLayout voidLimitAmountLayout;

  @NonNull
  public final CustomDiscountEditText voidLimitEditText;

  @NonNull
  public final TextView voidLimitPermissionNote;

  private ActivityPermissionsBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat allowDisableTax, @NonNull RelativeLayout allowDisableTaxLayout,
      @NonNull TextView allowDisableTaxTv, @NonNull SwitchCompat allowRefundSwitch,
      @NonNull SwitchCompat allowVoidSwitch, @NonNull LinearLayout refundLimitAmountLayout,
      @NonNull CustomDiscountEditText refundLimitEditText,
      @NonNull TextView refundLimitPermissionNote,
      @NonNull LinearLayout subUserRefundVoidLimitLayout,
      @NonNull TestDriveBannerLayoutBinding testDriveBanner, @NonNull MaterialToolbar toolbar,
      @NonNull LinearLayout voidLimitAmountLayout,
      @NonNull CustomDiscountEditText voidLimitEditText,
      @NonNull TextView voidLimitPermissionNote) {
    this.rootView = rootView;
    this.allowDisableTax = allowDisableTax;
    this.allowDisableTaxLayout = allowDisableTaxLayout;
    this.allowDisableTaxTv = allowDisableTaxTv;
    this.allowRefundSwitch = allowRefundSwitch;
    this.allowVoidSwitch = allowVoidSwitch;
    this.refundLimitAmountLayout = refundLimitAmountLayout;
    this.refundLimitEditText = refundLimitEditText;
    this.refundLimitPermissionNote = refundLimitPermissionNote;
    this.subUserRefundVoidLimitLayout = subUserRefundVoidLimitLayout;
    this.testDriveBanner = testDriveBanner;
    this.toolbar = toolbar;
    this.voidLimitAmountLayout = voidLimitAmountLayout;
    this.voidLimitEditText = voidLimitEditText;
    this.voidLimitPermissionNote = voidLimitPermissionNote;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPermissionsBinding inflate(@NonNull LayoutInflater inflater) {
    // This passes a null parent and false, so the view is not attached to anything and gets no
    // layout parameters from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPermissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach argument to the inflater is always false, and the view is added by hand below.
    // Inflating with attach set to true would return the parent rather than this layout's root,
    // which bind needs. If attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.activity_permissions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPermissionsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every failed lookup breaks out of this labeled block with id still holding the ID that
    // failed, so the code after the block can report it. Lookups run in field order, so only the
    // first missing view is reported. For example, if the toolbar is absent, id ends as
    // R.id.toolbar.
    missingId: {
      id = R.id.allowDisableTax;
      SwitchCompat allowDisableTax = ViewBindings.findChildViewById(rootView, id);
      if (allowDisableTax == null) {
        break missingId;
      }

      id = R.id.allowDisableTaxLayout;
      RelativeLayout allowDisableTaxLayout = ViewBindings.findChildViewById(rootView, id);
      if (allowDisableTaxLayout == null) {
        break missingId;
      }

      id = R.id.allowDisableTaxTv;
      TextView allowDisableTaxTv = ViewBindings.findChildViewById(rootView, id);
      if (allowDisableTaxTv == null) {
        break missingId;
      }

      id = R.id.allowRefundSwitch;
      SwitchCompat allowRefundSwitch = ViewBindings.findChildViewById(rootView, id);
      if (allowRefundSwitch == null) {
        break missingId;
      }

      id = R.id.allowVoidSwitch;
      SwitchCompat allowVoidSwitch = ViewBindings.findChildViewById(rootView, id);
      if (allowVoidSwitch == null) {
        break missingId;
      }

      id = R.id.refundLimitAmountLayout;
      LinearLayout refundLimitAmountLayout = ViewBindings.findChildViewById(rootView, id);
      if (refundLimitAmountLayout == null) {
        break missingId;
      }

      id = R.id.refundLimitEditText;
      CustomDiscountEditText refundLimitEditText = ViewBindings.findChildViewById(rootView, id);
      if (refundLimitEditText == null) {
        break missingId;
      }

      id = R.id.refundLimitPermissionNote;
      TextView refundLimitPermissionNote = ViewBindings.findChildViewById(rootView, id);
      if (refundLimitPermissionNote == null) {
        break missingId;
      }

      id = R.id.subUserRefundVoidLimitLayout;
      LinearLayout subUserRefundVoidLimitLayout = ViewBindings.findChildViewById(rootView, id);
      if (subUserRefundVoidLimitLayout == null) {
        break missingId;
      }

      // The resource ID is test_drive_banner although the field is testDriveBanner. The lookup
      // stays typed as View and leaves the banner's own structure to the nested binding.
      id = R.id.test_drive_banner;
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBanner == null) {
        break missingId;
      }
      // The nested bind checks the banner's own children and can throw its own missing-view
      // exception before this method finishes.
      TestDriveBannerLayoutBinding binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.voidLimitAmountLayout;
      LinearLayout voidLimitAmountLayout = ViewBindings.findChildViewById(rootView, id);
      if (voidLimitAmountLayout == null) {
        break missingId;
      }

      id = R.id.voidLimitEditText;
      CustomDiscountEditText voidLimitEditText = ViewBindings.findChildViewById(rootView, id);
      if (voidLimitEditText == null) {
        break missingId;
      }

      id = R.id.voidLimitPermissionNote;
      TextView voidLimitPermissionNote = ViewBindings.findChildViewById(rootView, id);
      if (voidLimitPermissionNote == null) {
        break missingId;
      }

      // The success path is reached only when all thirteen lookups found a view.
      return new ActivityPermissionsBinding((LinearLayout) rootView, allowDisableTax,
          allowDisableTaxLayout, allowDisableTaxTv, allowRefundSwitch, allowVoidSwitch,
          refundLimitAmountLayout, refundLimitEditText, refundLimitPermissionNote,
          subUserRefundVoidLimitLayout, binding_testDriveBanner, toolbar, voidLimitAmountLayout,
          voidLimitEditText, voidLimitPermissionNote);
    }
    // getResourceName turns the numeric id into a readable name of the form package:type/entry.
    // For example, a missing toolbar yields a message ending in id/toolbar, which points straight
    // at the view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
