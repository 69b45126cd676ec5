/*
 * Connects the activity_login layout, rooted in a ScrollView, to typed references for its sign-in
 * screen. These include the user-name and password fields with their input layouts, two-factor
 * token fields, several buttons, a remember-device switch with its description, a server spinner,
 * logo and version text, three ConstraintLayout groups and two guidelines. inflate builds the tree
 * without attaching it during inflation and passes the root to bind. bind checks every view in a
 * fixed order and constructs the binding only once all are found, so a returned binding never
 * holds a null field. Callers may also call bind directly on a root they already hold.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton createAccount;

  /**
   * Group is a ConstraintLayout helper that applies visibility to the views it references, so one
   * call on it can show or hide a set of controls together. submit2faLayout and token2FALayout are
   * the same type.
   */
  @NonNull
  public final Group credentialsLayout;

  @NonNull
  public final MaterialButton forgotPassword;

  /**
   * Guidelines are positioning helpers that other views constrain against. They are not drawn, yet
   * bind still requires them to be present.
   */
  @NonNull
  public final Guideline guideEnd;

  @NonNull
  public final Guideline guideStart;

  @NonNull
  public final MaterialButton logIn;

  @NonNull
  public final MaterialButton logOutButton;

  @NonNull
  public final MaterialButton loginWithPin;

  @NonNull
  public final ImageView logoView;

  /**
   * Bound alongside passwordTextInputLayout. In the Material library, error and hint display
   * belong to TextInputLayout, while the entered text is read from TextInputEditText. The
   * user-name and token fields are bound the same way, with one of each type.
   */
  @NonNull
  public final TextInputEditText passwordEditText;

  @NonNull
  public final TextInputLayout passwordTextInputLayout;

  @NonNull
  public final TextView rememberDeviceDescription;

  @NonNull
  public final MaterialSwitch rememberDeviceSwitch;

  @NonNull
  public final MaterialButton requestToken;

  /**
   * Only located by the binding; no adapter or selection is set here, so the caller must supply
   * entries.
   */
  @NonNull
  public final Spinner serverSpinner;

  @NonNull
  public final MaterialButton submit2fa;

  @NonNull
  public final Group submit2faLayout;

  @NonNull
  public final MaterialButton testDrive;

  @NonNull
  public final TextInputLayout token2FAInputLayout;

  @NonNull
  public final Group token2FALayout;

  @NonNull
  public final TextInputEditText token2FATextInput;

  @NonNull
  public final TextView tokenInstructionOne;

  @NonNull
  public final TextInputEditText userNameEditText;

  @NonNull
  public final TextInputLayout userNameTextInputLayout;

  @NonNull
  public final TextView versionNumber;

  /**
   * Private, so instances come only from bind once all views are found. Many arguments share
   * MaterialButton or Group types, so the order of the call in bind must match this signature
   * exactly; a swap would compile and silently mislabel buttons.
   */
  private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull MaterialButton createAccount,
      @NonNull Group credentialsLayout, @NonNull MaterialButton forgotPassword,
      @NonNull Guideline guideEnd, @NonNull Guideline guideStart, @NonNull MaterialButton logIn,
      @NonNull MaterialButton logOutButton, @NonNull MaterialButton loginWithPin,
      @NonNull ImageView logoView, @NonNull TextInputEditText passwordEditText,
      @NonNull TextInputLayout passwordTextInputLayout,
      @NonNull TextView rememberDeviceDescription, @NonNull MaterialSwitch rememberDeviceSwitch,
      @NonNull MaterialButton requestToken, @NonNull Spinner serverSpinner,
      @NonNull MaterialButton submit2fa, @NonNull Group submit2faLayout,
      @NonNull MaterialButton testDrive, @NonNull TextInputLayout token2FAInputLayout,
      @NonNull Group token2FALayout, @NonNull TextInputEditText token2FATextInput,
      @NonNull TextView tokenInstructionOne, @NonNull TextInputEditText userNameEditText,
      @NonNull TextInputLayout userNameTextInputLayout, @NonNull TextView versionNumber) {
    this.rootView = rootView;
    this.createAccount = createAccount;
    this.credentialsLayout = credentialsLayout;
    this.forgotPassword = forgotPassword;
    this.guideEnd = guideEnd;
    this.guideStart = guideStart;
    this.logIn = logIn;
    this.logOutButton = logOutButton;
    this.loginWithPin = loginWithPin;
    this.logoView = logoView;
    this.passwordEditText = passwordEditText;
    this.passwordTextInputLayout = passwordTextInputLayout;
    this.rememberDeviceDescription = rememberDeviceDescription;
    this.rememberDeviceSwitch = rememberDeviceSwitch;
    this.requestToken = requestToken;
    this.serverSpinner = serverSpinner;
    this.submit2fa = submit2fa;
    this.submit2faLayout = submit2faLayout;
    this.testDrive = testDrive;
    this.token2FAInputLayout = token2FAInputLayout;
    this.token2FALayout = token2FALayout;
    this.token2FATextInput = token2FATextInput;
    this.tokenInstructionOne = tokenInstructionOne;
    this.userNameEditText = userNameEditText;
    this.userNameTextInputLayout = userNameTextInputLayout;
    this.versionNumber = versionNumber;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate's return value as the layout's ScrollView root. With true and a parent,
    // inflate would return the parent, and bind would search it and cast it instead.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true. The one-argument inflate passes null
      // with false, so it never reaches this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      // First in the order. When several views are missing only the earliest is reported, so a
      // layout lacking both createAccount and versionNumber names createAccount.
      id = R.id.createAccount;
      MaterialButton createAccount = ViewBindings.findChildViewById(rootView, id);
      if (createAccount == null) {
        break missingId;
      }

      id = R.id.credentialsLayout;
      Group credentialsLayout = ViewBindings.findChildViewById(rootView, id);
      if (credentialsLayout == null) {
        break missingId;
      }

      id = R.id.forgotPassword;
      MaterialButton forgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (forgotPassword == null) {
        break missingId;
      }

      id = R.id.guideEnd;
      // Guidelines are looked up and required like any view, so removing one from the layout makes
      // bind throw even though it draws nothing.
      Guideline guideEnd = ViewBindings.findChildViewById(rootView, id);
      if (guideEnd == null) {
        break missingId;
      }

      id = R.id.guideStart;
      Guideline guideStart = ViewBindings.findChildViewById(rootView, id);
      if (guideStart == null) {
        break missingId;
      }

      id = R.id.logIn;
      MaterialButton logIn = ViewBindings.findChildViewById(rootView, id);
      if (logIn == null) {
        break missingId;
      }

      id = R.id.logOutButton;
      MaterialButton logOutButton = ViewBindings.findChildViewById(rootView, id);
      if (logOutButton == null) {
        break missingId;
      }

      // loginWithPin is checked after logIn and logOutButton because the order puts uppercase
      // letters before lowercase ones, and 'I' and 'O' sort before 'i'.
      id = R.id.loginWithPin;
      MaterialButton loginWithPin = ViewBindings.findChildViewById(rootView, id);
      if (loginWithPin == null) {
        break missingId;
      }

      id = R.id.logoView;
      ImageView logoView = ViewBindings.findChildViewById(rootView, id);
      if (logoView == null) {
        break missingId;
      }

      id = R.id.passwordEditText;
      TextInputEditText passwordEditText = ViewBindings.findChildViewById(rootView, id);
      if (passwordEditText == null) {
        break missingId;
      }

      id = R.id.passwordTextInputLayout;
      TextInputLayout passwordTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordTextInputLayout == null) {
        break missingId;
      }

      id = R.id.rememberDeviceDescription;
      TextView rememberDeviceDescription = ViewBindings.findChildViewById(rootView, id);
      if (rememberDeviceDescription == null) {
        break missingId;
      }

      id = R.id.rememberDeviceSwitch;
      MaterialSwitch rememberDeviceSwitch = ViewBindings.findChildViewById(rootView, id);
      if (rememberDeviceSwitch == null) {
        break missingId;
      }

      id = R.id.requestToken;
      MaterialButton requestToken = ViewBindings.findChildViewById(rootView, id);
      if (requestToken == null) {
        break missingId;
      }

      id = R.id.serverSpinner;
      Spinner serverSpinner = ViewBindings.findChildViewById(rootView, id);
      if (serverSpinner == null) {
        break missingId;
      }

      id = R.id.submit2fa;
      MaterialButton submit2fa = ViewBindings.findChildViewById(rootView, id);
      if (submit2fa == null) {
        break missingId;
      }

      // Group helpers are required just like visible views, so a layout without submit2faLayout
      // fails here with its id in the message.
      id = R.id.submit2faLayout;
      Group submit2faLayout = ViewBindings.findChildViewById(rootView, id);
      if (submit2faLayout == null) {
        break missingId;
      }

      id = R.id.testDrive;
      MaterialButton testDrive = ViewBindings.findChildViewById(rootView, id);
      if (testDrive == null) {
        break missingId;
      }

      id = R.id.token2FAInputLayout;
      TextInputLayout token2FAInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (token2FAInputLayout == null) {
        break missingId;
      }

      id = R.id.token2FALayout;
      Group token2FALayout = ViewBindings.findChildViewById(rootView, id);
      if (token2FALayout == null) {
        break missingId;
      }

      // A token field that is missing stops the lookups here, and tokenInstructionOne,
      // userNameEditText and the remaining views are never checked.
      id = R.id.token2FATextInput;
      TextInputEditText token2FATextInput = ViewBindings.findChildViewById(rootView, id);
      if (token2FATextInput == null) {
        break missingId;
      }

      id = R.id.tokenInstructionOne;
      TextView tokenInstructionOne = ViewBindings.findChildViewById(rootView, id);
      if (tokenInstructionOne == null) {
        break missingId;
      }

      id = R.id.userNameEditText;
      TextInputEditText userNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (userNameEditText == null) {
        break missingId;
      }

      id = R.id.userNameTextInputLayout;
      TextInputLayout userNameTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (userNameTextInputLayout == null) {
        break missingId;
      }

      id = R.id.versionNumber;
      TextView versionNumber = ViewBindings.findChildViewById(rootView, id);
      if (versionNumber == null) {
        break missingId;
      }

      // The cast of the root to ScrollView happens only after every lookup succeeds. A wrong root
      // type therefore surfaces as ClassCastException rather than as a missing-view message.
      return new ActivityLoginBinding((ScrollView) rootView, createAccount, credentialsLayout,
          forgotPassword, guideEnd, guideStart, logIn, logOutButton, loginWithPin, logoView,
          passwordEditText, passwordTextInputLayout, rememberDeviceDescription, rememberDeviceSwitch,
          requestToken, serverSpinner, submit2fa, submit2faLayout, testDrive, token2FAInputLayout,
          token2FALayout, token2FATextInput, tokenInstructionOne, userNameEditText,
          userNameTextInputLayout, versionNumber);
    }
    // Reached only by break, with id holding the failed lookup. When versionNumber is absent, for
    // example, the message takes the form Missing required view with ID: package:id/versionNumber.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
