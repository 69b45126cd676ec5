/*
 * Binds the activity_validate_2fatoken layout, whose root is a RelativeLayout, exposing a token
 * edit text, a resend text view, a save button, a toolbar and four rememberDevice views: a
 * description, a label, a nested ConstraintLayout and a switch. The inflate overloads build the
 * tree and call bind. bind resolves eight children by id in a fixed order and throws at the first
 * one that is missing, naming it. A successful bind yields an object whose field references never
 * change.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;

public final class ActivityValidate2fatokenBinding implements ViewBinding {
  /**
   * Typed as RelativeLayout; bind casts the passed view to it, so a layout whose root is any other
   * class fails with a ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView rememberDeviceDescription;

  @NonNull
  public final TextView rememberDeviceLabel;

  /**
   * A ConstraintLayout nested under the RelativeLayout root; it is found by id like any leaf view
   * and kept as a plain view, not as a separate binding.
   */
  @NonNull
  public final ConstraintLayout rememberDeviceLayout;

  @NonNull
  public final SwitchCompat rememberDeviceSwitch;

  @NonNull
  public final TextView resendToken;

  @NonNull
  public final Button saveContinueButton;

  /**
   * Typed as EditText so callers read its Editable content directly, without a cast.
   */
  @NonNull
  public final EditText token2FAET;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityValidate2fatokenBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView rememberDeviceDescription, @NonNull TextView rememberDeviceLabel,
      @NonNull ConstraintLayout rememberDeviceLayout, @NonNull SwitchCompat rememberDeviceSwitch,
      @NonNull TextView resendToken, @NonNull Button saveContinueButton,
      @NonNull EditText token2FAET, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.rememberDeviceDescription = rememberDeviceDescription;
    this.rememberDeviceLabel = rememberDeviceLabel;
    this.rememberDeviceLayout = rememberDeviceLayout;
    this.rememberDeviceSwitch = rememberDeviceSwitch;
    this.resendToken = resendToken;
    this.saveContinueButton = saveContinueButton;
    this.token2FAET = token2FAET;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityValidate2fatokenBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so this overload never attaches the view and the root's XML
    // layout parameters are not kept.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityValidate2fatokenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The R.layout constant comes from the layout file's name, so renaming that file requires
    // changing this reference.
    View root = inflater.inflate(R.layout.activity_validate_2fatoken, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityValidate2fatokenBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and is reported by its id below.
    int id;
    // Example: with token2FAET absent and every earlier view present, six checks pass, id is set
    // to R.id.token2FAET, the break skips the toolbar lookup, and the exception names token2FAET.
    missingId: {
      id = R.id.rememberDeviceDescription;
      TextView rememberDeviceDescription = ViewBindings.findChildViewById(rootView, id);
      if (rememberDeviceDescription == null) {
        break missingId;
      }

      id = R.id.rememberDeviceLabel;
      TextView rememberDeviceLabel = ViewBindings.findChildViewById(rootView, id);
      if (rememberDeviceLabel == null) {
        break missingId;
      }

      id = R.id.rememberDeviceLayout;
      ConstraintLayout rememberDeviceLayout = ViewBindings.findChildViewById(rootView, id);
      if (rememberDeviceLayout == null) {
        break missingId;
      }

      id = R.id.rememberDeviceSwitch;
      SwitchCompat rememberDeviceSwitch = ViewBindings.findChildViewById(rootView, id);
      if (rememberDeviceSwitch == null) {
        break missingId;
      }

      id = R.id.resendToken;
      TextView resendToken = ViewBindings.findChildViewById(rootView, id);
      if (resendToken == null) {
        break missingId;
      }

      id = R.id.saveContinueButton;
      Button saveContinueButton = ViewBindings.findChildViewById(rootView, id);
      if (saveContinueButton == null) {
        break missingId;
      }

      id = R.id.token2FAET;
      EditText token2FAET = ViewBindings.findChildViewById(rootView, id);
      if (token2FAET == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Each child's class is asserted by its local declaration, since findChildViewById is
      // generic, so a view of the wrong class fails at its assignment with a ClassCastException;
      // this cast is the only check on the root's class.
      return new ActivityValidate2fatokenBinding((RelativeLayout) rootView,
          rememberDeviceDescription, rememberDeviceLabel, rememberDeviceLayout, rememberDeviceSwitch,
          resendToken, saveContinueButton, token2FAET, toolbar);
    }
    // Resolving the name needs an id known to the resources, which holds because id was last set
    // from an R.id constant.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
