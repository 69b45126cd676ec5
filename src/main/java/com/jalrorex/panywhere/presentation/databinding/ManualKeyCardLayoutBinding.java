/*
 * Binds the manual card-entry layout to typed references for its card number, expiry, CVV, zip and
 * billing-street fields, its charge button, and the containers and notes around them. Both inflate
 * overloads create the view tree and then hand it to bind, and bind can also be called on a view
 * that is already inflated. bind resolves every child once and either returns a fully populated
 * object or throws, so a returned instance never has a missing field.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.panywhere.presentation.R;

public final class ManualKeyCardLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind fills it by casting the view it receives to LinearLayout, so a root
   * of any other type throws ClassCastException, and only after all twelve children were found.
   */
  @NonNull
  private final LinearLayout rootLayout;

  @NonNull
  public final Button buttonCharge;

  @NonNull
  public final LinearLayout creditCardContainer;

  @NonNull
  public final EditText editTextBillingStreet;

  @NonNull
  public final EditText editTextCVV;

  @NonNull
  public final EditText editTextCardNumber;

  @NonNull
  public final EditText editTextExpirationDate;

  @NonNull
  public final EditText editTextZipCode;

  @NonNull
  public final TextView enterCardManuallyTV;

  @NonNull
  public final LinearLayout extraCreditInfoContainer;

  @NonNull
  public final LinearLayout keyedContainer;

  @NonNull
  public final TextView keyedTransactionDisabledNote;

  @NonNull
  public final TextView optionalFieldsNote;

  /**
   * Private, so instances come only from bind, which has already checked every argument; the
   * constructor itself does no checking.
   */
  private ManualKeyCardLayoutBinding(@NonNull LinearLayout rootLayout,
      @NonNull Button buttonCharge, @NonNull LinearLayout creditCardContainer,
      @NonNull EditText editTextBillingStreet, @NonNull EditText editTextCVV,
      @NonNull EditText editTextCardNumber, @NonNull EditText editTextExpirationDate,
      @NonNull EditText editTextZipCode, @NonNull TextView enterCardManuallyTV,
      @NonNull LinearLayout extraCreditInfoContainer, @NonNull LinearLayout keyedContainer,
      @NonNull TextView keyedTransactionDisabledNote, @NonNull TextView optionalFieldsNote) {
    this.rootLayout = rootLayout;
    this.buttonCharge = buttonCharge;
    this.creditCardContainer = creditCardContainer;
    this.editTextBillingStreet = editTextBillingStreet;
    this.editTextCVV = editTextCVV;
    this.editTextCardNumber = editTextCardNumber;
    this.editTextExpirationDate = editTextExpirationDate;
    this.editTextZipCode = editTextZipCode;
    this.enterCardManuallyTV = enterCardManuallyTV;
    this.extraCreditInfoContainer = extraCreditInfoContainer;
    this.keyedContainer = keyedContainer;
    this.keyedTransactionDisabledNote = keyedTransactionDisabledNote;
    this.optionalFieldsNote = optionalFieldsNote;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  /**
   * With no parent, the root gets no layout params derived from a parent and is returned detached.
   */
  @NonNull
  public static ManualKeyCardLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false and passes parent only so the root's layout params
   * come from it, then adds the root by hand; when attachToParent is true, parent must be non-null
   * because addView is called on it.
   */
  @NonNull
  public static ManualKeyCardLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.manual_key_card_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the optional add, so if a child is missing, the exception is thrown after
    // the root is already inside parent.
    return bind(root);
  }

  /**
   * Looks up twelve children in a fixed order and stops at the first null. For example, if
   * creditCardContainer is missing, buttonCharge is found, id is left at R.id.creditCardContainer,
   * and the exception names that resource.
   */
  @NonNull
  public static ManualKeyCardLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first child view that is missing.
    int id;
    missingId: {
      // id is written before each lookup so that after a break it still names the view that was
      // not found; swapping these two steps would report the previous view instead.
      id = R.id.buttonCharge;
      Button buttonCharge = ViewBindings.findChildViewById(rootView, id);
      if (buttonCharge == null) {
        break missingId;
      }

      id = R.id.creditCardContainer;
      LinearLayout creditCardContainer = ViewBindings.findChildViewById(rootView, id);
      if (creditCardContainer == null) {
        break missingId;
      }

      id = R.id.editTextBillingStreet;
      EditText editTextBillingStreet = ViewBindings.findChildViewById(rootView, id);
      if (editTextBillingStreet == null) {
        break missingId;
      }

      id = R.id.editTextCVV;
      EditText editTextCVV = ViewBindings.findChildViewById(rootView, id);
      if (editTextCVV == null) {
        break missingId;
      }

      id = R.id.editTextCardNumber;
      EditText editTextCardNumber = ViewBindings.findChildViewById(rootView, id);
      if (editTextCardNumber == null) {
        break missingId;
      }

      id = R.id.editTextExpirationDate;
      EditText editTextExpirationDate = ViewBindings.findChildViewById(rootView, id);
      if (editTextExpirationDate == null) {
        break missingId;
      }

      id = R.id.editTextZipCode;
      EditText editTextZipCode = ViewBindings.findChildViewById(rootView, id);
      if (editTextZipCode == null) {
        break missingId;
      }

      id = R.id.enterCardManuallyTV;
      TextView enterCardManuallyTV = ViewBindings.findChildViewById(rootView, id);
      if (enterCardManuallyTV == null) {
        break missingId;
      }

      id = R.id.extraCreditInfoContainer;
      LinearLayout extraCreditInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (extraCreditInfoContainer == null) {
        break missingId;
      }

      id = R.id.keyedContainer;
      LinearLayout keyedContainer = ViewBindings.findChildViewById(rootView, id);
      if (keyedContainer == null) {
        break missingId;
      }

      id = R.id.keyedTransactionDisabledNote;
      TextView keyedTransactionDisabledNote = ViewBindings.findChildViewById(rootView, id);
      if (keyedTransactionDisabledNote == null) {
        break missingId;
      }

      id = R.id.optionalFieldsNote;
      TextView optionalFieldsNote = ViewBindings.findChildViewById(rootView, id);
      if (optionalFieldsNote == null) {
        break missingId;
      }

      return new ManualKeyCardLayoutBinding((LinearLayout) rootView, buttonCharge,
          creditCardContainer, editTextBillingStreet, editTextCVV, editTextCardNumber,
          editTextExpirationDate, editTextZipCode, enterCardManuallyTV, extraCreditInfoContainer,
          keyedContainer, keyedTransactionDisabledNote, optionalFieldsNote);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
