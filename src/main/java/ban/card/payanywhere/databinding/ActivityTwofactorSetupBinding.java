/*
 * Binds the activity_twofactor_setup layout, exposing text views, a switch, an edit text, a
 * button, a toolbar, three ConstraintLayout groups and an embedded banner binding as typed final
 * fields. The inflate overloads create the view tree and funnel into bind. bind looks up nineteen
 * children in a fixed order and wraps the banner view in TestDriveBannerLayoutBinding as soon as
 * that view is found. The first lookup that returns null stops the search, and the method throws
 * with that id's resource name, so a partly filled binding is never returned.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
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

public final class ActivityTwofactorSetupBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot; bind casts the view it receives to ConstraintLayout,
   * so a layout with another root class fails there with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView checkMarkImageViewExisting;

  @NonNull
  public final ScrollView container;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView editOnPortalNote;

  @NonNull
  public final TextView enable2FALabel;

  /**
   * Like noNumberErrorLL and numberOnFileLayout, this is a ConstraintLayout Group: a helper view
   * with no children of its own whose visibility is applied to the views it references, so hiding
   * it hides those views rather than a container.
   */
  @NonNull
  public final Group enable2FALayout;

  /**
   * A SwitchCompat, so its state is read with isChecked and observed through a checked-change
   * listener set by the caller.
   */
  @NonNull
  public final SwitchCompat enable2FASwitch;

  @NonNull
  public final TextView existingNumberTV;

  /**
   * Typed as EditText, so getText yields an Editable rather than a String and needs toString
   * before comparison or parsing.
   */
  @NonNull
  public final EditText newNumberET;

  @NonNull
  public final TextView noNumOnFileErrorTV;

  @NonNull
  public final Group noNumberErrorLL;

  @NonNull
  public final TextView numberErrorLabel;

  @NonNull
  public final Group numberOnFileLayout;

  @NonNull
  public final Button saveContinueButton;

  /**
   * Exposed as a binding, not a View, so the banner's children are reached through its fields; it
   * is built from the view found under R.id.test_drive_banner.
   */
  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView twoFaLabel;

  @NonNull
  public final TextView twofaSetupNoteTV;

  @NonNull
  public final TextView useNumberLabel;

  /**
   * Private: instances come only from bind, which has already null-checked every argument before
   * calling it.
   */
  private ActivityTwofactorSetupBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView checkMarkImageViewExisting, @NonNull ScrollView container,
      @NonNull View divider, @NonNull TextView editOnPortalNote, @NonNull TextView enable2FALabel,
      @NonNull Group enable2FALayout, @NonNull SwitchCompat enable2FASwitch,
      @NonNull TextView existingNumberTV, @NonNull EditText newNumberET,
      @NonNull TextView noNumOnFileErrorTV, @NonNull Group noNumberErrorLL,
      @NonNull TextView numberErrorLabel, @NonNull Group numberOnFileLayout,
      @NonNull Button saveContinueButton,
      @NonNull TestDriveBannerLayoutBinding testDriveBanner, @NonNull MaterialToolbar toolbar,
      @NonNull TextView twoFaLabel, @NonNull TextView twofaSetupNoteTV,
      @NonNull TextView useNumberLabel) {
    this.rootView = rootView;
    this.checkMarkImageViewExisting = checkMarkImageViewExisting;
    this.container = container;
    this.divider = divider;
    this.editOnPortalNote = editOnPortalNote;
    this.enable2FALabel = enable2FALabel;
    this.enable2FALayout = enable2FALayout;
    this.enable2FASwitch = enable2FASwitch;
    this.existingNumberTV = existingNumberTV;
    this.newNumberET = newNumberET;
    this.noNumOnFileErrorTV = noNumOnFileErrorTV;
    this.noNumberErrorLL = noNumberErrorLL;
    this.numberErrorLabel = numberErrorLabel;
    this.numberOnFileLayout = numberOnFileLayout;
    this.saveContinueButton = saveContinueButton;
    this.testDriveBanner = testDriveBanner;
    this.toolbar = toolbar;
    this.twoFaLabel = twoFaLabel;
    this.twofaSetupNoteTV = twofaSetupNoteTV;
    this.useNumberLabel = useNumberLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTwofactorSetupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false so the parent only supplies layout parameters, then adds the
   * view itself when asked; attachToParent true with a null parent therefore fails at addView.
   */
  @NonNull
  public static ActivityTwofactorSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_twofactor_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTwofactorSetupBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and is reported by its id below.
    int id;
    // Lookups run in declaration order, and only the first absent view is reported; if both
    // divider and toolbar are missing, the exception names divider because the break skips every
    // later check.
    missingId: {
      id = R.id.checkMarkImageViewExisting;
      ImageView checkMarkImageViewExisting = ViewBindings.findChildViewById(rootView, id);
      if (checkMarkImageViewExisting == null) {
        break missingId;
      }

      id = R.id.container;
      ScrollView container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.editOnPortalNote;
      TextView editOnPortalNote = ViewBindings.findChildViewById(rootView, id);
      if (editOnPortalNote == null) {
        break missingId;
      }

      id = R.id.enable2FALabel;
      TextView enable2FALabel = ViewBindings.findChildViewById(rootView, id);
      if (enable2FALabel == null) {
        break missingId;
      }

      id = R.id.enable2FALayout;
      Group enable2FALayout = ViewBindings.findChildViewById(rootView, id);
      if (enable2FALayout == null) {
        break missingId;
      }

      id = R.id.enable2FASwitch;
      SwitchCompat enable2FASwitch = ViewBindings.findChildViewById(rootView, id);
      if (enable2FASwitch == null) {
        break missingId;
      }

      id = R.id.existingNumberTV;
      TextView existingNumberTV = ViewBindings.findChildViewById(rootView, id);
      if (existingNumberTV == null) {
        break missingId;
      }

      id = R.id.newNumberET;
      EditText newNumberET = ViewBindings.findChildViewById(rootView, id);
      if (newNumberET == null) {
        break missingId;
      }

      id = R.id.noNumOnFileErrorTV;
      TextView noNumOnFileErrorTV = ViewBindings.findChildViewById(rootView, id);
      if (noNumOnFileErrorTV == null) {
        break missingId;
      }

      id = R.id.noNumberErrorLL;
      Group noNumberErrorLL = ViewBindings.findChildViewById(rootView, id);
      if (noNumberErrorLL == null) {
        break missingId;
      }

      id = R.id.numberErrorLabel;
      TextView numberErrorLabel = ViewBindings.findChildViewById(rootView, id);
      if (numberErrorLabel == null) {
        break missingId;
      }

      id = R.id.numberOnFileLayout;
      Group numberOnFileLayout = ViewBindings.findChildViewById(rootView, id);
      if (numberOnFileLayout == null) {
        break missingId;
      }

      id = R.id.saveContinueButton;
      Button saveContinueButton = ViewBindings.findChildViewById(rootView, id);
      if (saveContinueButton == null) {
        break missingId;
      }

      // The included banner is found as a plain View and wrapped at once, so any exception thrown
      // by TestDriveBannerLayoutBinding.bind surfaces here, before toolbar is checked.
      id = R.id.test_drive_banner;
      View test_drive_banner = ViewBindings.findChildViewById(rootView, id);
      if (test_drive_banner == null) {
        break missingId;
      }
      TestDriveBannerLayoutBinding binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(test_drive_banner);

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.twoFaLabel;
      TextView twoFaLabel = ViewBindings.findChildViewById(rootView, id);
      if (twoFaLabel == null) {
        break missingId;
      }

      id = R.id.twofaSetupNoteTV;
      TextView twofaSetupNoteTV = ViewBindings.findChildViewById(rootView, id);
      if (twofaSetupNoteTV == null) {
        break missingId;
      }

      id = R.id.useNumberLabel;
      TextView useNumberLabel = ViewBindings.findChildViewById(rootView, id);
      if (useNumberLabel == null) {
        break missingId;
      }

      // Every local passed here has passed its null check, which is what lets the constructor's
      // @NonNull parameters hold.
      return new ActivityTwofactorSetupBinding((ConstraintLayout) rootView,
          checkMarkImageViewExisting, container, divider, editOnPortalNote, enable2FALabel,
          enable2FALayout, enable2FASwitch, existingNumberTV, newNumberET, noNumOnFileErrorTV,
          noNumberErrorLL, numberErrorLabel, numberOnFileLayout, saveContinueButton,
          binding_testDriveBanner, toolbar, twoFaLabel, twofaSetupNoteTV, useNumberLabel);
    }
    // getResourceName gives the full package:type/entry form, so when useNumberLabel is the
    // missing view the message ends in id/useNumberLabel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
