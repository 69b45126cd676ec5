/*
 * Gives typed, non-null references to the views of the manage accounts layout: text views,
 * dividers, a ListView, three RadioButtons and a RadioGroup. inflate builds
 * R.layout.fragment_manage_accounts, optionally attaches it to a parent, and passes the root to
 * bind. bind looks up each id in order and constructs the binding only when all are found;
 * otherwise it throws NullPointerException with the first missing resource name. The root must be
 * a ConstraintLayout.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

/**
 * All references are final and set once, so each instance belongs to the single inflated view tree
 * it was bound from.
 */
public final class FragmentManageAccountsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView accountNumberLabel;

  @NonNull
  public final TextView accountNumberTV;

  @NonNull
  public final View accountSettingsDivider;

  @NonNull
  public final TextView companyAddress1;

  @NonNull
  public final TextView companyAddress2;

  @NonNull
  public final TextView companyName;

  @NonNull
  public final View divider1;

  @NonNull
  public final TextView loginSettingsLabel;

  @NonNull
  public final ListView merchantAccountsListView;

  /**
   * The three RadioButtons and radioGroupLoginSettings are separate fields; bind finds each button
   * by its own id under the root, not through the group, so callers can reach a button without
   * querying the group.
   */
  @NonNull
  public final RadioButton openDefaultAccRadio;

  @NonNull
  public final RadioButton openLastUsedAccRadio;

  @NonNull
  public final RadioButton promptMeRadio;

  @NonNull
  public final RadioGroup radioGroupLoginSettings;

  @NonNull
  public final TextView switchAccountLabel;

  /**
   * Private, so bind is its only caller and every argument has passed a null check; the order must
   * match the call in bind, since the TextView parameters can be swapped without a compile error.
   */
  private FragmentManageAccountsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView accountNumberLabel, @NonNull TextView accountNumberTV,
      @NonNull View accountSettingsDivider, @NonNull TextView companyAddress1,
      @NonNull TextView companyAddress2, @NonNull TextView companyName, @NonNull View divider1,
      @NonNull TextView loginSettingsLabel, @NonNull ListView merchantAccountsListView,
      @NonNull RadioButton openDefaultAccRadio, @NonNull RadioButton openLastUsedAccRadio,
      @NonNull RadioButton promptMeRadio, @NonNull RadioGroup radioGroupLoginSettings,
      @NonNull TextView switchAccountLabel) {
    this.rootView = rootView;
    this.accountNumberLabel = accountNumberLabel;
    this.accountNumberTV = accountNumberTV;
    this.accountSettingsDivider = accountSettingsDivider;
    this.companyAddress1 = companyAddress1;
    this.companyAddress2 = companyAddress2;
    this.companyName = companyName;
    this.divider1 = divider1;
    this.loginSettingsLabel = loginSettingsLabel;
    this.merchantAccountsListView = merchantAccountsListView;
    this.openDefaultAccRadio = openDefaultAccRadio;
    this.openLastUsedAccRadio = openLastUsedAccRadio;
    this.promptMeRadio = promptMeRadio;
    this.radioGroupLoginSettings = radioGroupLoginSettings;
    this.switchAccountLabel = switchAccountLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentManageAccountsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentManageAccountsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, so it returns the layout root rather than the parent;
    // attaching is done by addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_manage_accounts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fails on the first absent id; a view of the wrong class for an id throws ClassCastException at
   * its typed assignment instead.
   */
  @NonNull
  public static FragmentManageAccountsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // with its id, which is reported below.
    int id;
    missingId: {
      // The id naming differs from the field: the id account_number_label feeds the field
      // accountNumberLabel, so an error message names account_number_label, not the field.
      id = R.id.account_number_label;
      TextView accountNumberLabel = ViewBindings.findChildViewById(rootView, id);
      if (accountNumberLabel == null) {
        break missingId;
      }

      id = R.id.accountNumberTV;
      TextView accountNumberTV = ViewBindings.findChildViewById(rootView, id);
      if (accountNumberTV == null) {
        break missingId;
      }

      id = R.id.accountSettingsDivider;
      View accountSettingsDivider = ViewBindings.findChildViewById(rootView, id);
      if (accountSettingsDivider == null) {
        break missingId;
      }

      id = R.id.companyAddress1;
      TextView companyAddress1 = ViewBindings.findChildViewById(rootView, id);
      if (companyAddress1 == null) {
        break missingId;
      }

      id = R.id.companyAddress2;
      TextView companyAddress2 = ViewBindings.findChildViewById(rootView, id);
      if (companyAddress2 == null) {
        break missingId;
      }

      id = R.id.companyName;
      TextView companyName = ViewBindings.findChildViewById(rootView, id);
      if (companyName == null) {
        break missingId;
      }

      // Same mismatch here: the id divider_1 is held in the field divider1.
      id = R.id.divider_1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.loginSettingsLabel;
      TextView loginSettingsLabel = ViewBindings.findChildViewById(rootView, id);
      if (loginSettingsLabel == null) {
        break missingId;
      }

      id = R.id.merchantAccountsListView;
      ListView merchantAccountsListView = ViewBindings.findChildViewById(rootView, id);
      if (merchantAccountsListView == null) {
        break missingId;
      }

      id = R.id.openDefaultAccRadio;
      RadioButton openDefaultAccRadio = ViewBindings.findChildViewById(rootView, id);
      if (openDefaultAccRadio == null) {
        break missingId;
      }

      id = R.id.openLastUsedAccRadio;
      RadioButton openLastUsedAccRadio = ViewBindings.findChildViewById(rootView, id);
      if (openLastUsedAccRadio == null) {
        break missingId;
      }

      id = R.id.promptMeRadio;
      RadioButton promptMeRadio = ViewBindings.findChildViewById(rootView, id);
      if (promptMeRadio == null) {
        break missingId;
      }

      id = R.id.radioGroupLoginSettings;
      RadioGroup radioGroupLoginSettings = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupLoginSettings == null) {
        break missingId;
      }

      id = R.id.switchAccountLabel;
      TextView switchAccountLabel = ViewBindings.findChildViewById(rootView, id);
      if (switchAccountLabel == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded; the cast requires the root to be a
      // ConstraintLayout and throws ClassCastException otherwise.
      return new FragmentManageAccountsBinding((ConstraintLayout) rootView, accountNumberLabel,
          accountNumberTV, accountSettingsDivider, companyAddress1, companyAddress2, companyName,
          divider1, loginSettingsLabel, merchantAccountsListView, openDefaultAccRadio,
          openLastUsedAccRadio, promptMeRadio, radioGroupLoginSettings, switchAccountLabel);
    }
    // id still holds the failed lookup's id, resolved to its full resource name, for example one
    // ending in id/divider_1 if that view is the first one missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
