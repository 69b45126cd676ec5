/*
 * Gives typed, non-null access to the ten child views of the settings_device_row layout, among
 * them two SwitchCompat toggles, an ImageButton and a plain View. inflate creates the layout under
 * an optional parent and delegates to bind, and bind can also take a root inflated elsewhere. The
 * lookups run in a fixed order. The first id that finds nothing ends binding with a
 * NullPointerException naming that id, so every field of a returned binding is set.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class SettingsDeviceRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView batteryPercentage;

  /**
   * Declared as a plain View, so whatever widget type carries this id in the layout is accepted
   * without a cast failure.
   */
  @NonNull
  public final View cashDrawerBottomDivider;

  @NonNull
  public final TextView cashdrawerCDStatusTextView;

  @NonNull
  public final ImageView checkMarkImageView;

  @NonNull
  public final TextView deviceCDStatusTextView;

  @NonNull
  public final TextView deviceNameTextView;

  @NonNull
  public final ImageButton optionsMenu;

  @NonNull
  public final RelativeLayout useCashDrawerLayout;

  @NonNull
  public final SwitchCompat useCashDrawerSwitch;

  @NonNull
  public final SwitchCompat usePrinterSwitch;

  /**
   * Private, so bind is the only shown path that creates an instance, and it passes only views it
   * has checked for null.
   */
  private SettingsDeviceRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView batteryPercentage, @NonNull View cashDrawerBottomDivider,
      @NonNull TextView cashdrawerCDStatusTextView, @NonNull ImageView checkMarkImageView,
      @NonNull TextView deviceCDStatusTextView, @NonNull TextView deviceNameTextView,
      @NonNull ImageButton optionsMenu, @NonNull RelativeLayout useCashDrawerLayout,
      @NonNull SwitchCompat useCashDrawerSwitch, @NonNull SwitchCompat usePrinterSwitch) {
    this.rootView = rootView;
    this.batteryPercentage = batteryPercentage;
    this.cashDrawerBottomDivider = cashDrawerBottomDivider;
    this.cashdrawerCDStatusTextView = cashdrawerCDStatusTextView;
    this.checkMarkImageView = checkMarkImageView;
    this.deviceCDStatusTextView = deviceCDStatusTextView;
    this.deviceNameTextView = deviceNameTextView;
    this.optionsMenu = optionsMenu;
    this.useCashDrawerLayout = useCashDrawerLayout;
    this.useCashDrawerSwitch = useCashDrawerSwitch;
    this.usePrinterSwitch = usePrinterSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsDeviceRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached inflation: no parent and no attaching, so the root comes back
    // unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsDeviceRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_device_row, parent, false);
    // parent is nullable in the signature, but passing null together with attachToParent true
    // makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsDeviceRowBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // A lookup that returns null breaks out here, carrying its id to the throw. Example: if the
    // first five views exist but deviceNameTextView does not, id equals R.id.deviceNameTextView,
    // and optionsMenu and the three later ids are never looked up.
    missingId: {
      id = R.id.batteryPercentage;
      TextView batteryPercentage = ViewBindings.findChildViewById(rootView, id);
      if (batteryPercentage == null) {
        break missingId;
      }

      id = R.id.cashDrawerBottomDivider;
      View cashDrawerBottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (cashDrawerBottomDivider == null) {
        break missingId;
      }

      id = R.id.cashdrawerCDStatusTextView;
      TextView cashdrawerCDStatusTextView = ViewBindings.findChildViewById(rootView, id);
      if (cashdrawerCDStatusTextView == null) {
        break missingId;
      }

      id = R.id.checkMarkImageView;
      ImageView checkMarkImageView = ViewBindings.findChildViewById(rootView, id);
      if (checkMarkImageView == null) {
        break missingId;
      }

      id = R.id.deviceCDStatusTextView;
      TextView deviceCDStatusTextView = ViewBindings.findChildViewById(rootView, id);
      if (deviceCDStatusTextView == null) {
        break missingId;
      }

      id = R.id.deviceNameTextView;
      TextView deviceNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameTextView == null) {
        break missingId;
      }

      id = R.id.optionsMenu;
      ImageButton optionsMenu = ViewBindings.findChildViewById(rootView, id);
      if (optionsMenu == null) {
        break missingId;
      }

      id = R.id.useCashDrawerLayout;
      RelativeLayout useCashDrawerLayout = ViewBindings.findChildViewById(rootView, id);
      if (useCashDrawerLayout == null) {
        break missingId;
      }

      id = R.id.useCashDrawerSwitch;
      // The result is cast to SwitchCompat at this assignment. A view with this id of another type
      // raises a ClassCastException instead of the missing-view error.
      SwitchCompat useCashDrawerSwitch = ViewBindings.findChildViewById(rootView, id);
      if (useCashDrawerSwitch == null) {
        break missingId;
      }

      id = R.id.usePrinterSwitch;
      SwitchCompat usePrinterSwitch = ViewBindings.findChildViewById(rootView, id);
      if (usePrinterSwitch == null) {
        break missingId;
      }

      // The root itself is cast to LinearLayout here, so a root of a different type fails with a
      // ClassCastException only after all ten lookups have succeeded.
      return new SettingsDeviceRowBinding((LinearLayout) rootView, batteryPercentage,
          cashDrawerBottomDivider, cashdrawerCDStatusTextView, checkMarkImageView,
          deviceCDStatusTextView, deviceNameTextView, optionsMenu, useCashDrawerLayout,
          useCashDrawerSwitch, usePrinterSwitch);
    }
    // Reached only through a break, so id always holds the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
