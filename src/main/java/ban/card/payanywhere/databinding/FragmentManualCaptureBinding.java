/*
 * Binds the views of the fragment_manual_capture layout to typed final fields, including a nested
 * binding for the embedded test drive banner. Both inflate overloads build the view tree and pass
 * its root to bind. bind resolves thirty-two children by id, one after another, and stops at the
 * first one that is absent, throwing with that id's resource name. Only when every lookup succeeds
 * does bind call the private constructor, so the view fields of a returned object are never null.
 * The root must be a NestedScrollView, since bind casts it.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

public final class FragmentManualCaptureBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns the concrete NestedScrollView type, so
   * callers need no cast.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView accountLevel;

  @NonNull
  public final TextView accountLevelExplanation;

  @NonNull
  public final RadioButton accountLevelRadio;

  /**
   * Held as a plain View because the lookup asks only for View, so any widget class under this id
   * binds without a cast failure; the same holds for deviceZone, divider and dividingLine.
   */
  @NonNull
  public final View accountZone;

  @NonNull
  public final TextView autoPrintClosing;

  @NonNull
  public final TextView autoPrintExplanation;

  @NonNull
  public final ConstraintLayout autoPrintLayout;

  @NonNull
  public final TextView autoPrintThisDevice;

  @NonNull
  public final TextView closingExplanation;

  @NonNull
  public final TextView closingType;

  @NonNull
  public final TextView deviceLevel;

  @NonNull
  public final TextView deviceLevelExplanation;

  @NonNull
  public final RadioButton deviceLevelRadio;

  @NonNull
  public final ConstraintLayout deviceOnlyLayout;

  @NonNull
  public final View deviceZone;

  @NonNull
  public final View divider;

  @NonNull
  public final View dividingLine;

  @NonNull
  public final SwitchCompat enableManualCloseTimerSwitch;

  @NonNull
  public final SwitchCompat enablePrintingSwitch;

  @NonNull
  public final TextView explanation;

  @NonNull
  public final TextView manualCloseTimerExplanation;

  @NonNull
  public final TextView manualCloseTimerTitle;

  @NonNull
  public final LinearLayout mostRecentReportPanel;

  @NonNull
  public final TextView reportStatus;

  @NonNull
  public final TextView reportType;

  @NonNull
  public final ConstraintLayout reportTypeLayout;

  @NonNull
  public final Button selectTime;

  @NonNull
  public final TextView selectedTime;

  @NonNull
  public final ConstraintLayout setCloseTimeContainer;

  /**
   * Holds the banner's own binding rather than a view: it is built from the view found under
   * test_drive_banner, and the banner's root is reached through its getRoot.
   */
  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final TextView thisDeviceExplanation;

  @NonNull
  public final SwitchCompat thisDeviceSwitch;

  /**
   * The parameter order must match the argument list in bind exactly. Many neighbours share a
   * type, such as the runs of TextView, so a swap would still compile and silently bind the wrong
   * widget to a field.
   */
  private FragmentManualCaptureBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView accountLevel, @NonNull TextView accountLevelExplanation,
      @NonNull RadioButton accountLevelRadio, @NonNull View accountZone,
      @NonNull TextView autoPrintClosing, @NonNull TextView autoPrintExplanation,
      @NonNull ConstraintLayout autoPrintLayout, @NonNull TextView autoPrintThisDevice,
      @NonNull TextView closingExplanation, @NonNull TextView closingType,
      @NonNull TextView deviceLevel, @NonNull TextView deviceLevelExplanation,
      @NonNull RadioButton deviceLevelRadio, @NonNull ConstraintLayout deviceOnlyLayout,
      @NonNull View deviceZone, @NonNull View divider, @NonNull View dividingLine,
      @NonNull SwitchCompat enableManualCloseTimerSwitch, @NonNull SwitchCompat enablePrintingSwitch,
      @NonNull TextView explanation, @NonNull TextView manualCloseTimerExplanation,
      @NonNull TextView manualCloseTimerTitle, @NonNull LinearLayout mostRecentReportPanel,
      @NonNull TextView reportStatus, @NonNull TextView reportType,
      @NonNull ConstraintLayout reportTypeLayout, @NonNull Button selectTime,
      @NonNull TextView selectedTime, @NonNull ConstraintLayout setCloseTimeContainer,
      @NonNull TestDriveBannerLayoutBinding testDriveBanner,
      @NonNull TextView thisDeviceExplanation, @NonNull SwitchCompat thisDeviceSwitch) {
    // Only stores references: no listeners, text or checked state are set here, so all wiring is
    // left to whoever holds the binding.
    this.rootView = rootView;
    this.accountLevel = accountLevel;
    this.accountLevelExplanation = accountLevelExplanation;
    this.accountLevelRadio = accountLevelRadio;
    this.accountZone = accountZone;
    this.autoPrintClosing = autoPrintClosing;
    this.autoPrintExplanation = autoPrintExplanation;
    this.autoPrintLayout = autoPrintLayout;
    this.autoPrintThisDevice = autoPrintThisDevice;
    this.closingExplanation = closingExplanation;
    this.closingType = closingType;
    this.deviceLevel = deviceLevel;
    this.deviceLevelExplanation = deviceLevelExplanation;
    this.deviceLevelRadio = deviceLevelRadio;
    this.deviceOnlyLayout = deviceOnlyLayout;
    this.deviceZone = deviceZone;
    this.divider = divider;
    this.dividingLine = dividingLine;
    this.enableManualCloseTimerSwitch = enableManualCloseTimerSwitch;
    this.enablePrintingSwitch = enablePrintingSwitch;
    this.explanation = explanation;
    this.manualCloseTimerExplanation = manualCloseTimerExplanation;
    this.manualCloseTimerTitle = manualCloseTimerTitle;
    this.mostRecentReportPanel = mostRecentReportPanel;
    this.reportStatus = reportStatus;
    this.reportType = reportType;
    this.reportTypeLayout = reportTypeLayout;
    this.selectTime = selectTime;
    this.selectedTime = selectedTime;
    this.setCloseTimeContainer = setCloseTimeContainer;
    this.testDriveBanner = testDriveBanner;
    this.thisDeviceExplanation = thisDeviceExplanation;
    this.thisDeviceSwitch = thisDeviceSwitch;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentManualCaptureBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's XML layout params are not resolved against any parent, and
    // the root stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentManualCaptureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here because inflate(..., true) would return the parent rather than the
    // layout root that bind must receive.
    View root = inflater.inflate(R.layout.fragment_manual_capture, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentManualCaptureBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Lookups run in field order, so when several ids are absent the message names only the
    // earliest one: if both closingType and thisDeviceSwitch are gone, only closingType is
    // reported.
    missingId: {
      id = R.id.accountLevel;
      // The cast target is inferred from the local variable, so a view with this id but an
      // incompatible class throws ClassCastException instead of reaching the null check.
      TextView accountLevel = ViewBindings.findChildViewById(rootView, id);
      if (accountLevel == null) {
        break missingId;
      }

      id = R.id.accountLevelExplanation;
      TextView accountLevelExplanation = ViewBindings.findChildViewById(rootView, id);
      if (accountLevelExplanation == null) {
        break missingId;
      }

      id = R.id.accountLevelRadio;
      RadioButton accountLevelRadio = ViewBindings.findChildViewById(rootView, id);
      if (accountLevelRadio == null) {
        break missingId;
      }

      id = R.id.accountZone;
      View accountZone = ViewBindings.findChildViewById(rootView, id);
      if (accountZone == null) {
        break missingId;
      }

      id = R.id.autoPrintClosing;
      TextView autoPrintClosing = ViewBindings.findChildViewById(rootView, id);
      if (autoPrintClosing == null) {
        break missingId;
      }

      id = R.id.autoPrintExplanation;
      TextView autoPrintExplanation = ViewBindings.findChildViewById(rootView, id);
      if (autoPrintExplanation == null) {
        break missingId;
      }

      id = R.id.autoPrintLayout;
      ConstraintLayout autoPrintLayout = ViewBindings.findChildViewById(rootView, id);
      if (autoPrintLayout == null) {
        break missingId;
      }

      id = R.id.autoPrintThisDevice;
      TextView autoPrintThisDevice = ViewBindings.findChildViewById(rootView, id);
      if (autoPrintThisDevice == null) {
        break missingId;
      }

      id = R.id.closingExplanation;
      TextView closingExplanation = ViewBindings.findChildViewById(rootView, id);
      if (closingExplanation == null) {
        break missingId;
      }

      id = R.id.closingType;
      TextView closingType = ViewBindings.findChildViewById(rootView, id);
      if (closingType == null) {
        break missingId;
      }

      id = R.id.deviceLevel;
      TextView deviceLevel = ViewBindings.findChildViewById(rootView, id);
      if (deviceLevel == null) {
        break missingId;
      }

      id = R.id.deviceLevelExplanation;
      TextView deviceLevelExplanation = ViewBindings.findChildViewById(rootView, id);
      if (deviceLevelExplanation == null) {
        break missingId;
      }

      id = R.id.deviceLevelRadio;
      RadioButton deviceLevelRadio = ViewBindings.findChildViewById(rootView, id);
      if (deviceLevelRadio == null) {
        break missingId;
      }

      id = R.id.deviceOnlyLayout;
      ConstraintLayout deviceOnlyLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceOnlyLayout == null) {
        break missingId;
      }

      id = R.id.deviceZone;
      View deviceZone = ViewBindings.findChildViewById(rootView, id);
      if (deviceZone == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.dividingLine;
      View dividingLine = ViewBindings.findChildViewById(rootView, id);
      if (dividingLine == null) {
        break missingId;
      }

      id = R.id.enableManualCloseTimerSwitch;
      // Ids are matched by int value alone, so if two views in the tree shared this id, the search
      // would return whichever one it meets first.
      SwitchCompat enableManualCloseTimerSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enableManualCloseTimerSwitch == null) {
        break missingId;
      }

      id = R.id.enablePrintingSwitch;
      SwitchCompat enablePrintingSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enablePrintingSwitch == null) {
        break missingId;
      }

      id = R.id.explanation;
      TextView explanation = ViewBindings.findChildViewById(rootView, id);
      if (explanation == null) {
        break missingId;
      }

      id = R.id.manualCloseTimerExplanation;
      TextView manualCloseTimerExplanation = ViewBindings.findChildViewById(rootView, id);
      if (manualCloseTimerExplanation == null) {
        break missingId;
      }

      id = R.id.manualCloseTimerTitle;
      TextView manualCloseTimerTitle = ViewBindings.findChildViewById(rootView, id);
      if (manualCloseTimerTitle == null) {
        break missingId;
      }

      id = R.id.mostRecentReportPanel;
      LinearLayout mostRecentReportPanel = ViewBindings.findChildViewById(rootView, id);
      if (mostRecentReportPanel == null) {
        break missingId;
      }

      id = R.id.reportStatus;
      TextView reportStatus = ViewBindings.findChildViewById(rootView, id);
      if (reportStatus == null) {
        break missingId;
      }

      id = R.id.reportType;
      TextView reportType = ViewBindings.findChildViewById(rootView, id);
      if (reportType == null) {
        break missingId;
      }

      id = R.id.reportTypeLayout;
      ConstraintLayout reportTypeLayout = ViewBindings.findChildViewById(rootView, id);
      if (reportTypeLayout == null) {
        break missingId;
      }

      id = R.id.selectTime;
      // Button is a TextView subclass, and the element under selectTime must be a Button or a
      // subclass of it for the inferred cast to pass.
      Button selectTime = ViewBindings.findChildViewById(rootView, id);
      if (selectTime == null) {
        break missingId;
      }

      id = R.id.selectedTime;
      TextView selectedTime = ViewBindings.findChildViewById(rootView, id);
      if (selectedTime == null) {
        break missingId;
      }

      id = R.id.setCloseTimeContainer;
      ConstraintLayout setCloseTimeContainer = ViewBindings.findChildViewById(rootView, id);
      if (setCloseTimeContainer == null) {
        break missingId;
      }

      id = R.id.test_drive_banner;
      // Only the banner's root is found and null-checked here; the next line wraps it, so its
      // inner views are reached through that binding.
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBanner == null) {
        break missingId;
      }
      // The banner's own bind runs before the last two lookups, so anything it raises surfaces
      // ahead of a missing thisDeviceExplanation or thisDeviceSwitch.
      TestDriveBannerLayoutBinding bindingTestDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);

      id = R.id.thisDeviceExplanation;
      TextView thisDeviceExplanation = ViewBindings.findChildViewById(rootView, id);
      if (thisDeviceExplanation == null) {
        break missingId;
      }

      id = R.id.thisDeviceSwitch;
      SwitchCompat thisDeviceSwitch = ViewBindings.findChildViewById(rootView, id);
      if (thisDeviceSwitch == null) {
        break missingId;
      }

      // The cast requires a NestedScrollView root. The banner is passed as its binding rather than
      // as the raw view found under test_drive_banner.
      return new FragmentManualCaptureBinding((NestedScrollView) rootView, accountLevel,
          accountLevelExplanation, accountLevelRadio, accountZone, autoPrintClosing,
          autoPrintExplanation, autoPrintLayout, autoPrintThisDevice, closingExplanation,
          closingType, deviceLevel, deviceLevelExplanation, deviceLevelRadio, deviceOnlyLayout,
          deviceZone, divider, dividingLine, enableManualCloseTimerSwitch, enablePrintingSwitch,
          explanation, manualCloseTimerExplanation, manualCloseTimerTitle, mostRecentReportPanel,
          reportStatus, reportType, reportTypeLayout, selectTime, selectedTime, setCloseTimeContainer,
          bindingTestDriveBanner, thisDeviceExplanation, thisDeviceSwitch);
    }
    // The String can share its name with the block label because Java keeps labels in a separate
    // namespace. id still holds the last value assigned, which is the id whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so no partially filled binding escapes; a missing
    // reportStatus, for example, gives a message ending in id/reportStatus.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
