/*
 * Holds the 23 required child views of the fragment_device_details layout, under a
 * ConstraintLayout root, as typed public fields that a caller reads and changes directly. inflate
 * creates the tree, optionally attaches it, and hands the root to bind. bind looks up each id in
 * declaration order, stops at the first one absent, and reports that id by resource name in a
 * NullPointerException. The constructor only stores references, so each field points at the same
 * view for the life of the instance.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

public final class FragmentDeviceDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout Group draws nothing itself. Setting its visibility applies to every view it
   * references in the layout, which lets a set of views be shown or hidden with one call. The same
   * holds for the other Group fields below.
   */
  @NonNull
  public final Group allowOpenCashDrawerOnSellScreen;

  /**
   * This is a separate field from the Group above. Changing the Group's visibility does not change
   * this switch's checked state.
   */
  @NonNull
  public final SwitchCompat allowOpenCashDrawerOnSellScreenSwitch;

  @NonNull
  public final Button checkStatusButton;

  @NonNull
  public final ImageView deletePrinterName;

  /**
   * Typed as a plain View, so only View methods are available without a cast, and bind accepts any
   * view class for this id.
   */
  @NonNull
  public final View divider;

  /**
   * An EditText, so any copy count read from it arrives as text that the caller must parse.
   * Nothing in this class limits what is typed into it.
   */
  @NonNull
  public final EditText numOfCopiesValue;

  @NonNull
  public final Button printSampleReceiptButton;

  @NonNull
  public final TextView printerAddressLabel;

  @NonNull
  public final TextView printerAddressTextView;

  /**
   * Groups are required like every other field, so bind throws if one of them is absent from the
   * layout, even when the views it would reference exist.
   */
  @NonNull
  public final Group printerCopiesLayout;

  @NonNull
  public final Group printerIPLayout;

  @NonNull
  public final Group printerModelLayout;

  @NonNull
  public final TextView printerModelName;

  @NonNull
  public final TextView printerModelNameLabel;

  @NonNull
  public final EditText printerNameEditText;

  @NonNull
  public final TextView printerNameLabel;

  @NonNull
  public final Group requirePINLayout;

  @NonNull
  public final SwitchCompat requirePINSwitch;

  @NonNull
  public final TextView requirePinLabel;

  @NonNull
  public final Button saveChanges;

  @NonNull
  public final Button testCashDrawerButton;

  @NonNull
  public final TextView testPrintNumCopiesLabel;

  /**
   * Its id is the last one bind checks, so a missing textView8 is reported only when all 22
   * earlier lookups succeeded.
   */
  @NonNull
  public final TextView textView8;

  /**
   * Private, so instances come only from bind, which has already null-checked every argument
   * before this runs.
   */
  private FragmentDeviceDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Group allowOpenCashDrawerOnSellScreen,
      @NonNull SwitchCompat allowOpenCashDrawerOnSellScreenSwitch,
      @NonNull Button checkStatusButton, @NonNull ImageView deletePrinterName,
      @NonNull View divider, @NonNull EditText numOfCopiesValue,
      @NonNull Button printSampleReceiptButton, @NonNull TextView printerAddressLabel,
      @NonNull TextView printerAddressTextView, @NonNull Group printerCopiesLayout,
      @NonNull Group printerIPLayout, @NonNull Group printerModelLayout,
      @NonNull TextView printerModelName, @NonNull TextView printerModelNameLabel,
      @NonNull EditText printerNameEditText, @NonNull TextView printerNameLabel,
      @NonNull Group requirePINLayout, @NonNull SwitchCompat requirePINSwitch,
      @NonNull TextView requirePinLabel, @NonNull Button saveChanges,
      @NonNull Button testCashDrawerButton, @NonNull TextView testPrintNumCopiesLabel,
      @NonNull TextView textView8) {
    this.rootView = rootView;
    this.allowOpenCashDrawerOnSellScreen = allowOpenCashDrawerOnSellScreen;
    this.allowOpenCashDrawerOnSellScreenSwitch = allowOpenCashDrawerOnSellScreenSwitch;
    this.checkStatusButton = checkStatusButton;
    this.deletePrinterName = deletePrinterName;
    this.divider = divider;
    this.numOfCopiesValue = numOfCopiesValue;
    this.printSampleReceiptButton = printSampleReceiptButton;
    this.printerAddressLabel = printerAddressLabel;
    this.printerAddressTextView = printerAddressTextView;
    this.printerCopiesLayout = printerCopiesLayout;
    this.printerIPLayout = printerIPLayout;
    this.printerModelLayout = printerModelLayout;
    this.printerModelName = printerModelName;
    this.printerModelNameLabel = printerModelNameLabel;
    this.printerNameEditText = printerNameEditText;
    this.printerNameLabel = printerNameLabel;
    this.requirePINLayout = requirePINLayout;
    this.requirePINSwitch = requirePINSwitch;
    this.requirePinLabel = requirePinLabel;
    this.saveChanges = saveChanges;
    this.testCashDrawerButton = testCashDrawerButton;
    this.testPrintNumCopiesLabel = testPrintNumCopiesLabel;
    this.textView8 = textView8;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for no parent and no attach. The caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so a non-null parent only supplies layout params. The
    // actual add is the branch below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_device_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceDetailsBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id still in `id`.
    int id;
    missingId: {
      // The lookup order fixes which id gets reported. If both checkStatusButton and saveChanges
      // are absent, only checkStatusButton is named, because bind breaks out at the third lookup.
      id = R.id.allowOpenCashDrawerOnSellScreen;
      Group allowOpenCashDrawerOnSellScreen = ViewBindings.findChildViewById(rootView, id);
      if (allowOpenCashDrawerOnSellScreen == null) {
        break missingId;
      }

      id = R.id.allowOpenCashDrawerOnSellScreenSwitch;
      SwitchCompat allowOpenCashDrawerOnSellScreenSwitch = ViewBindings.findChildViewById(rootView, id);
      if (allowOpenCashDrawerOnSellScreenSwitch == null) {
        break missingId;
      }

      id = R.id.checkStatusButton;
      Button checkStatusButton = ViewBindings.findChildViewById(rootView, id);
      if (checkStatusButton == null) {
        break missingId;
      }

      id = R.id.deletePrinterName;
      ImageView deletePrinterName = ViewBindings.findChildViewById(rootView, id);
      if (deletePrinterName == null) {
        break missingId;
      }

      id = R.id.divider;
      // Any view class passes this lookup, because the target type is View.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.numOfCopiesValue;
      EditText numOfCopiesValue = ViewBindings.findChildViewById(rootView, id);
      if (numOfCopiesValue == null) {
        break missingId;
      }

      id = R.id.printSampleReceiptButton;
      Button printSampleReceiptButton = ViewBindings.findChildViewById(rootView, id);
      if (printSampleReceiptButton == null) {
        break missingId;
      }

      id = R.id.printerAddressLabel;
      TextView printerAddressLabel = ViewBindings.findChildViewById(rootView, id);
      if (printerAddressLabel == null) {
        break missingId;
      }

      id = R.id.printerAddressTextView;
      TextView printerAddressTextView = ViewBindings.findChildViewById(rootView, id);
      if (printerAddressTextView == null) {
        break missingId;
      }

      id = R.id.printerCopiesLayout;
      Group printerCopiesLayout = ViewBindings.findChildViewById(rootView, id);
      if (printerCopiesLayout == null) {
        break missingId;
      }

      id = R.id.printerIPLayout;
      Group printerIPLayout = ViewBindings.findChildViewById(rootView, id);
      if (printerIPLayout == null) {
        break missingId;
      }

      id = R.id.printerModelLayout;
      Group printerModelLayout = ViewBindings.findChildViewById(rootView, id);
      if (printerModelLayout == null) {
        break missingId;
      }

      id = R.id.printerModelName;
      TextView printerModelName = ViewBindings.findChildViewById(rootView, id);
      if (printerModelName == null) {
        break missingId;
      }

      // Field names are the ids in camel case: printer_model_name_label becomes
      // printerModelNameLabel, and require_pin_label becomes requirePinLabel. Search for the
      // snake_case form when tracing one of these fields to the layout.
      id = R.id.printer_model_name_label;
      TextView printerModelNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (printerModelNameLabel == null) {
        break missingId;
      }

      id = R.id.printerNameEditText;
      EditText printerNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (printerNameEditText == null) {
        break missingId;
      }

      id = R.id.printer_name_label;
      TextView printerNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (printerNameLabel == null) {
        break missingId;
      }

      id = R.id.requirePINLayout;
      Group requirePINLayout = ViewBindings.findChildViewById(rootView, id);
      if (requirePINLayout == null) {
        break missingId;
      }

      id = R.id.requirePINSwitch;
      SwitchCompat requirePINSwitch = ViewBindings.findChildViewById(rootView, id);
      if (requirePINSwitch == null) {
        break missingId;
      }

      id = R.id.require_pin_label;
      TextView requirePinLabel = ViewBindings.findChildViewById(rootView, id);
      if (requirePinLabel == null) {
        break missingId;
      }

      id = R.id.saveChanges;
      Button saveChanges = ViewBindings.findChildViewById(rootView, id);
      if (saveChanges == null) {
        break missingId;
      }

      id = R.id.testCashDrawerButton;
      Button testCashDrawerButton = ViewBindings.findChildViewById(rootView, id);
      if (testCashDrawerButton == null) {
        break missingId;
      }

      id = R.id.test_print_num_copies_label;
      TextView testPrintNumCopiesLabel = ViewBindings.findChildViewById(rootView, id);
      if (testPrintNumCopiesLabel == null) {
        break missingId;
      }

      id = R.id.textView8;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      // The cast runs only after all 23 lookups succeed. A root that is not a ConstraintLayout
      // therefore fails with ClassCastException rather than the missing-view error.
      return new FragmentDeviceDetailsBinding((ConstraintLayout) rootView,
          allowOpenCashDrawerOnSellScreen, allowOpenCashDrawerOnSellScreenSwitch, checkStatusButton,
          deletePrinterName, divider, numOfCopiesValue, printSampleReceiptButton,
          printerAddressLabel, printerAddressTextView, printerCopiesLayout, printerIPLayout,
          printerModelLayout, printerModelName, printerModelNameLabel, printerNameEditText,
          printerNameLabel, requirePINLayout, requirePINSwitch, requirePinLabel, saveChanges,
          testCashDrawerButton, testPrintNumCopiesLabel, textView8);
    }
    // Reached only through a break. At that point id holds the first absent view's id, and
    // getResourceName turns it into the package:type/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
