/*
 * Binds the widgets of the barcode scanner settings layout, whose root is a ConstraintLayout. The
 * inflate overloads build the view tree and pass its root to bind. bind requires all thirteen
 * child views, looked up in a fixed order, and throws an exception naming the first one absent if
 * any is missing. Ids in the layout mix snake_case and camelCase, while every field name is
 * camelCase, so a field name alone does not show which id form to search for in the layout.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class FragmentBarcodeScannersBinding implements ViewBinding {
  /**
   * Typed ConstraintLayout to match the cast in bind and the return type of getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView availableDevicesLabel;

  @NonNull
  public final SwitchCompat barcodeLookUpSwitch;

  @NonNull
  public final ConstraintLayout barcodeSearchLayout;

  @NonNull
  public final TextView barcodeSearchSwitchLabel;

  @NonNull
  public final TextView btInstructionSetOne;

  @NonNull
  public final LinearLayout btInstructionSetTwo;

  /**
   * Kept as a plain View, so only View methods are available on it without a cast; divider2 is the
   * same.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final View divider2;

  @NonNull
  public final TextView noDeviceFoundStatus;

  /**
   * Both the refresh container and scannersList are required lookups, so a binding always holds
   * both.
   */
  @NonNull
  public final SwipeRefreshLayout refreshBarcodeScannersLayout;

  @NonNull
  public final RecyclerView scannersList;

  @NonNull
  public final TextView stepOneView;

  @NonNull
  public final TextView stepTwoView;

  private FragmentBarcodeScannersBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView availableDevicesLabel, @NonNull SwitchCompat barcodeLookUpSwitch,
      @NonNull ConstraintLayout barcodeSearchLayout, @NonNull TextView barcodeSearchSwitchLabel,
      @NonNull TextView btInstructionSetOne, @NonNull LinearLayout btInstructionSetTwo,
      @NonNull View divider, @NonNull View divider2, @NonNull TextView noDeviceFoundStatus,
      @NonNull SwipeRefreshLayout refreshBarcodeScannersLayout, @NonNull RecyclerView scannersList,
      @NonNull TextView stepOneView, @NonNull TextView stepTwoView) {
    this.rootView = rootView;
    this.availableDevicesLabel = availableDevicesLabel;
    this.barcodeLookUpSwitch = barcodeLookUpSwitch;
    this.barcodeSearchLayout = barcodeSearchLayout;
    this.barcodeSearchSwitchLabel = barcodeSearchSwitchLabel;
    this.btInstructionSetOne = btInstructionSetOne;
    this.btInstructionSetTwo = btInstructionSetTwo;
    this.divider = divider;
    this.divider2 = divider2;
    this.noDeviceFoundStatus = noDeviceFoundStatus;
    this.refreshBarcodeScannersLayout = refreshBarcodeScannersLayout;
    this.scannersList = scannersList;
    this.stepOneView = stepOneView;
    this.stepTwoView = stepTwoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBarcodeScannersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBarcodeScannersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned root is the layout's own ConstraintLayout rather
    // than parent; when attachToParent is true, parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.fragment_barcode_scanners, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBarcodeScannersBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: each null lookup breaks to the error path after it, with id still set to the
    // lookup that failed.
    missingId: {
      // The id here is available_devices_label while the field is availableDevicesLabel;
      // barcode_search_switch_label below maps the same way.
      id = R.id.available_devices_label;
      TextView availableDevicesLabel = ViewBindings.findChildViewById(rootView, id);
      if (availableDevicesLabel == null) {
        break missingId;
      }

      id = R.id.barcodeLookUpSwitch;
      SwitchCompat barcodeLookUpSwitch = ViewBindings.findChildViewById(rootView, id);
      if (barcodeLookUpSwitch == null) {
        break missingId;
      }

      id = R.id.barcodeSearchLayout;
      ConstraintLayout barcodeSearchLayout = ViewBindings.findChildViewById(rootView, id);
      if (barcodeSearchLayout == null) {
        break missingId;
      }

      id = R.id.barcode_search_switch_label;
      TextView barcodeSearchSwitchLabel = ViewBindings.findChildViewById(rootView, id);
      if (barcodeSearchSwitchLabel == null) {
        break missingId;
      }

      id = R.id.btInstructionSetOne;
      TextView btInstructionSetOne = ViewBindings.findChildViewById(rootView, id);
      if (btInstructionSetOne == null) {
        break missingId;
      }

      id = R.id.btInstructionSetTwo;
      LinearLayout btInstructionSetTwo = ViewBindings.findChildViewById(rootView, id);
      if (btInstructionSetTwo == null) {
        break missingId;
      }

      id = R.id.divider;
      // Dividers are required like every other child here, so a layout without them fails binding
      // instead of leaving the field null.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.noDeviceFoundStatus;
      TextView noDeviceFoundStatus = ViewBindings.findChildViewById(rootView, id);
      if (noDeviceFoundStatus == null) {
        break missingId;
      }

      id = R.id.refreshBarcodeScannersLayout;
      SwipeRefreshLayout refreshBarcodeScannersLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshBarcodeScannersLayout == null) {
        break missingId;
      }

      id = R.id.scannersList;
      RecyclerView scannersList = ViewBindings.findChildViewById(rootView, id);
      if (scannersList == null) {
        break missingId;
      }

      id = R.id.stepOneView;
      TextView stepOneView = ViewBindings.findChildViewById(rootView, id);
      if (stepOneView == null) {
        break missingId;
      }

      id = R.id.stepTwoView;
      TextView stepTwoView = ViewBindings.findChildViewById(rootView, id);
      if (stepTwoView == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, even after all
      // thirteen lookups have passed.
      return new FragmentBarcodeScannersBinding((ConstraintLayout) rootView, availableDevicesLabel,
          barcodeLookUpSwitch, barcodeSearchLayout, barcodeSearchSwitchLabel, btInstructionSetOne,
          btInstructionSetTwo, divider, divider2, noDeviceFoundStatus, refreshBarcodeScannersLayout,
          scannersList, stepOneView, stepTwoView);
    }
    // Example: with every view present except stepTwoView, twelve lookups pass, id holds
    // R.id.stepTwoView, and the thrown message ends with that id's full name in the form
    // <package>:id/stepTwoView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
