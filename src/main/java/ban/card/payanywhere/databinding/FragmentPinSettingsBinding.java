/*
 * Gives typed access to the controls of the fragment_pin_settings layout, whose root is a
 * NestedScrollView. Both inflate methods build the view tree and pass its root to bind. bind looks
 * up twenty-two required descendants in alphabetical order and stops at the first absent one, and
 * only a full set reaches the private constructor. Callers then read the switches, radio buttons
 * and buttons through public final fields, and the binding attaches no listeners of its own.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class FragmentPinSettingsBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the given view to NestedScrollView, so a layout with another
   * root type fails there with ClassCastException.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Typed as a plain View, so bind accepts any view class under this ID and fails for it only when
   * it is absent.
   */
  @NonNull
  public final View dividingLine;

  @NonNull
  public final View dividingLine2;

  @NonNull
  public final TextView employeePasscodeDescription;

  @NonNull
  public final TextView employeePasscodeTitle;

  @NonNull
  public final ConstraintLayout enableEmployeePasscodeLayout;

  /**
   * Held as SwitchCompat, so a view of another class under this ID throws ClassCastException in
   * bind.
   */
  @NonNull
  public final SwitchCompat enableEmployeePasscodeSwitch;

  @NonNull
  public final ConstraintLayout enableLocalPinLayout;

  @NonNull
  public final TextView enablePINDescription;

  @NonNull
  public final SwitchCompat enablePINSwitch;

  /**
   * Each radio button is found by its own ID anywhere under the root, separately from
   * pinRadioGroup; bind does not check that it sits inside that group.
   */
  @NonNull
  public final RadioButton fiveMinutesRadio;

  @NonNull
  public final RadioButton fourHoursRadio;

  @NonNull
  public final RadioButton immediateRadioButton;

  @NonNull
  public final RadioButton oneHourRadio;

  @NonNull
  public final RadioButton oneMinuteRadio;

  /**
   * Only the reference is stored; the binding sets no checked-change listener and selects no
   * button.
   */
  @NonNull
  public final RadioGroup pinRadioGroup;

  /**
   * resetPasscode and resetPinButton are separate fields found by separate IDs, and the binding
   * wires neither to any action.
   */
  @NonNull
  public final Button resetPasscode;

  @NonNull
  public final Button resetPinButton;

  @NonNull
  public final RadioButton thirtyMinutesRadio;

  @NonNull
  public final RadioButton thirtySecondsRadio;

  @NonNull
  public final TextView timeoutTextView;

  @NonNull
  public final RadioButton twelveHoursRadio;

  @NonNull
  public final RadioButton twentyFourHoursRadio;

  /**
   * Private, so bind is the only way to build an instance. The root comes first and the other
   * arguments follow in the same alphabetical order as the lookups. Adding a view means changing
   * this signature, the field list and bind together.
   */
  private FragmentPinSettingsBinding(@NonNull NestedScrollView rootView,
      @NonNull View dividingLine, @NonNull View dividingLine2,
      @NonNull TextView employeePasscodeDescription, @NonNull TextView employeePasscodeTitle,
      @NonNull ConstraintLayout enableEmployeePasscodeLayout,
      @NonNull SwitchCompat enableEmployeePasscodeSwitch,
      @NonNull ConstraintLayout enableLocalPinLayout, @NonNull TextView enablePINDescription,
      @NonNull SwitchCompat enablePINSwitch, @NonNull RadioButton fiveMinutesRadio,
      @NonNull RadioButton fourHoursRadio, @NonNull RadioButton immediateRadioButton,
      @NonNull RadioButton oneHourRadio, @NonNull RadioButton oneMinuteRadio,
      @NonNull RadioGroup pinRadioGroup, @NonNull Button resetPasscode,
      @NonNull Button resetPinButton, @NonNull RadioButton thirtyMinutesRadio,
      @NonNull RadioButton thirtySecondsRadio, @NonNull TextView timeoutTextView,
      @NonNull RadioButton twelveHoursRadio, @NonNull RadioButton twentyFourHoursRadio) {
    // Every field is assigned exactly once here and is final, and bind passes only non-null
    // values, so no field is null after construction.
    this.rootView = rootView;
    this.dividingLine = dividingLine;
    this.dividingLine2 = dividingLine2;
    this.employeePasscodeDescription = employeePasscodeDescription;
    this.employeePasscodeTitle = employeePasscodeTitle;
    this.enableEmployeePasscodeLayout = enableEmployeePasscodeLayout;
    this.enableEmployeePasscodeSwitch = enableEmployeePasscodeSwitch;
    this.enableLocalPinLayout = enableLocalPinLayout;
    this.enablePINDescription = enablePINDescription;
    this.enablePINSwitch = enablePINSwitch;
    this.fiveMinutesRadio = fiveMinutesRadio;
    this.fourHoursRadio = fourHoursRadio;
    this.immediateRadioButton = immediateRadioButton;
    this.oneHourRadio = oneHourRadio;
    this.oneMinuteRadio = oneMinuteRadio;
    this.pinRadioGroup = pinRadioGroup;
    this.resetPasscode = resetPasscode;
    this.resetPinButton = resetPinButton;
    this.thirtyMinutesRadio = thirtyMinutesRadio;
    this.thirtySecondsRadio = thirtySecondsRadio;
    this.timeoutTextView = timeoutTextView;
    this.twelveHoursRadio = twelveHoursRadio;
    this.twentyFourHoursRadio = twentyFourHoursRadio;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPinSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, so the root's
    // layout width and height attributes are not applied until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPinSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. Attaching here would make the inflater return the
    // parent, and bind would then cast the parent instead of the layout root.
    View root = inflater.inflate(R.layout.fragment_pin_settings, parent, false);
    if (attachToParent) {
      // Precondition: attachToParent true needs a non-null parent, or this call throws a
      // NullPointerException. Because this runs before bind, a failed bind leaves the root already
      // attached.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPinSettingsBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    // Example: if resetPinButton and timeoutTextView are both absent, the first sixteen lookups
    // succeed, id is set to resetPinButton, and the block is left. The message names
    // id/resetPinButton, and timeoutTextView is not checked until that view exists. Each id
    // assignment must stay before its lookup, or the message would name the previous view.
    missingId: {
      id = R.id.dividingLine;
      View dividingLine = ViewBindings.findChildViewById(rootView, id);
      if (dividingLine == null) {
        break missingId;
      }

      id = R.id.dividingLine2;
      View dividingLine2 = ViewBindings.findChildViewById(rootView, id);
      if (dividingLine2 == null) {
        break missingId;
      }

      id = R.id.employeePasscodeDescription;
      TextView employeePasscodeDescription = ViewBindings.findChildViewById(rootView, id);
      if (employeePasscodeDescription == null) {
        break missingId;
      }

      id = R.id.employeePasscodeTitle;
      TextView employeePasscodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (employeePasscodeTitle == null) {
        break missingId;
      }

      id = R.id.enableEmployeePasscodeLayout;
      // Typed as ConstraintLayout because the stored field has that type; a different container
      // under this ID throws ClassCastException at this assignment.
      ConstraintLayout enableEmployeePasscodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (enableEmployeePasscodeLayout == null) {
        break missingId;
      }

      id = R.id.enableEmployeePasscodeSwitch;
      SwitchCompat enableEmployeePasscodeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enableEmployeePasscodeSwitch == null) {
        break missingId;
      }

      id = R.id.enableLocalPinLayout;
      ConstraintLayout enableLocalPinLayout = ViewBindings.findChildViewById(rootView, id);
      if (enableLocalPinLayout == null) {
        break missingId;
      }

      id = R.id.enablePINDescription;
      TextView enablePINDescription = ViewBindings.findChildViewById(rootView, id);
      if (enablePINDescription == null) {
        break missingId;
      }

      id = R.id.enablePINSwitch;
      SwitchCompat enablePINSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enablePINSwitch == null) {
        break missingId;
      }

      id = R.id.fiveMinutesRadio;
      RadioButton fiveMinutesRadio = ViewBindings.findChildViewById(rootView, id);
      if (fiveMinutesRadio == null) {
        break missingId;
      }

      id = R.id.fourHoursRadio;
      RadioButton fourHoursRadio = ViewBindings.findChildViewById(rootView, id);
      if (fourHoursRadio == null) {
        break missingId;
      }

      id = R.id.immediateRadioButton;
      RadioButton immediateRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (immediateRadioButton == null) {
        break missingId;
      }

      id = R.id.oneHourRadio;
      RadioButton oneHourRadio = ViewBindings.findChildViewById(rootView, id);
      if (oneHourRadio == null) {
        break missingId;
      }

      id = R.id.oneMinuteRadio;
      RadioButton oneMinuteRadio = ViewBindings.findChildViewById(rootView, id);
      if (oneMinuteRadio == null) {
        break missingId;
      }

      id = R.id.pinRadioGroup;
      // Looked up like any other view; its position between oneMinuteRadio and resetPasscode
      // follows the alphabetical order of the IDs, not the screen layout.
      RadioGroup pinRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (pinRadioGroup == null) {
        break missingId;
      }

      id = R.id.resetPasscode;
      Button resetPasscode = ViewBindings.findChildViewById(rootView, id);
      if (resetPasscode == null) {
        break missingId;
      }

      id = R.id.resetPinButton;
      Button resetPinButton = ViewBindings.findChildViewById(rootView, id);
      if (resetPinButton == null) {
        break missingId;
      }

      id = R.id.thirtyMinutesRadio;
      RadioButton thirtyMinutesRadio = ViewBindings.findChildViewById(rootView, id);
      if (thirtyMinutesRadio == null) {
        break missingId;
      }

      id = R.id.thirtySecondsRadio;
      RadioButton thirtySecondsRadio = ViewBindings.findChildViewById(rootView, id);
      if (thirtySecondsRadio == null) {
        break missingId;
      }

      id = R.id.timeoutTextView;
      TextView timeoutTextView = ViewBindings.findChildViewById(rootView, id);
      if (timeoutTextView == null) {
        break missingId;
      }

      id = R.id.twelveHoursRadio;
      RadioButton twelveHoursRadio = ViewBindings.findChildViewById(rootView, id);
      if (twelveHoursRadio == null) {
        break missingId;
      }

      id = R.id.twentyFourHoursRadio;
      RadioButton twentyFourHoursRadio = ViewBindings.findChildViewById(rootView, id);
      if (twentyFourHoursRadio == null) {
        break missingId;
      }

      // Reached only when all twenty-two lookups returned non-null.
      return new FragmentPinSettingsBinding((NestedScrollView) rootView, dividingLine,
          dividingLine2, employeePasscodeDescription, employeePasscodeTitle,
          enableEmployeePasscodeLayout, enableEmployeePasscodeSwitch, enableLocalPinLayout,
          enablePINDescription, enablePINSwitch, fiveMinutesRadio, fourHoursRadio,
          immediateRadioButton, oneHourRadio, oneMinuteRadio, pinRadioGroup, resetPasscode,
          resetPinButton, thirtyMinutesRadio, thirtySecondsRadio, timeoutTextView, twelveHoursRadio,
          twentyFourHoursRadio);
    }
    // getResourceName returns the full package:type/entry name of the failing ID. It throws
    // Resources.NotFoundException instead if that ID is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
