/*
 * Binds the activity_ebt_snap layout to typed fields: an accept button, a radio group, three radio
 * buttons, four text views, a toolbar, a frame and two included layouts. bind walks thirteen ids
 * in a fixed order and stops at the first absent one. Before building the holder, it wraps each
 * included layout's root in its own binding. inflate only creates the layout and delegates, so
 * every holder it returns has every field non-null.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.panywhere.presentation.R;

public final class ActivityEbtSnapBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button acceptEbtPayBTN;

  @NonNull
  public final RadioButton balanceInquiryRB;

  @NonNull
  public final TextView cardBalanceTV;

  @NonNull
  public final RadioButton cashBenefitRB;

  @NonNull
  public final TextView choosePaymentTV;

  @NonNull
  public final RadioButton foodBenefitRB;

  /**
   * Holds the binding of an included layout, not a View. Its root was found under the id
   * manualKeyCardLayout, and its inner views are reached through this object.
   */
  @NonNull
  public final ManualKeyCardLayoutBinding manualKeyCardLayout;

  @NonNull
  public final TextView paymentTypeTV;

  @NonNull
  public final RadioGroup paymentTypesRG;

  @NonNull
  public final TextView printEBTBalanceTV;

  /**
   * Also an included layout's binding. It differs from readerInstructionViewLL, which is the
   * separate FrameLayout found under its own id.
   */
  @NonNull
  public final ReaderInstructionViewBinding readerInstructionView;

  @NonNull
  public final FrameLayout readerInstructionViewLL;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private so that only bind can create a holder, after every lookup has succeeded. The argument
   * order mirrors the field order and the lookup order in bind.
   */
  private ActivityEbtSnapBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button acceptEbtPayBTN, @NonNull RadioButton balanceInquiryRB,
      @NonNull TextView cardBalanceTV, @NonNull RadioButton cashBenefitRB,
      @NonNull TextView choosePaymentTV, @NonNull RadioButton foodBenefitRB,
      @NonNull ManualKeyCardLayoutBinding manualKeyCardLayout, @NonNull TextView paymentTypeTV,
      @NonNull RadioGroup paymentTypesRG, @NonNull TextView printEBTBalanceTV,
      @NonNull ReaderInstructionViewBinding readerInstructionView,
      @NonNull FrameLayout readerInstructionViewLL, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.acceptEbtPayBTN = acceptEbtPayBTN;
    this.balanceInquiryRB = balanceInquiryRB;
    this.cardBalanceTV = cardBalanceTV;
    this.cashBenefitRB = cashBenefitRB;
    this.choosePaymentTV = choosePaymentTV;
    this.foodBenefitRB = foodBenefitRB;
    this.manualKeyCardLayout = manualKeyCardLayout;
    this.paymentTypeTV = paymentTypeTV;
    this.paymentTypesRG = paymentTypesRG;
    this.printEBTBalanceTV = printEBTBalanceTV;
    this.readerInstructionView = readerInstructionView;
    this.readerInstructionViewLL = readerInstructionViewLL;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEbtSnapBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEbtSnapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeps attachToRoot false so the returned view is the new root, not parent. A true
    // attachToParent with a null parent fails in addView.
    View root = inflater.inflate(R.layout.activity_ebt_snap, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEbtSnapBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing is reported by its resource name.
    int id;
    // A labelled block lets every failed lookup share one error path. Each break leaves id at the
    // failing id, and leaving the block without returning happens only through a break.
    missingId: {
      id = R.id.acceptEbtPayBTN;
      Button acceptEbtPayBTN = ViewBindings.findChildViewById(rootView, id);
      if (acceptEbtPayBTN == null) {
        break missingId;
      }

      id = R.id.balanceInquiryRB;
      RadioButton balanceInquiryRB = ViewBindings.findChildViewById(rootView, id);
      if (balanceInquiryRB == null) {
        break missingId;
      }

      id = R.id.cardBalanceTV;
      TextView cardBalanceTV = ViewBindings.findChildViewById(rootView, id);
      if (cardBalanceTV == null) {
        break missingId;
      }

      id = R.id.cashBenefitRB;
      RadioButton cashBenefitRB = ViewBindings.findChildViewById(rootView, id);
      if (cashBenefitRB == null) {
        break missingId;
      }

      id = R.id.choosePaymentTV;
      TextView choosePaymentTV = ViewBindings.findChildViewById(rootView, id);
      if (choosePaymentTV == null) {
        break missingId;
      }

      id = R.id.foodBenefitRB;
      RadioButton foodBenefitRB = ViewBindings.findChildViewById(rootView, id);
      if (foodBenefitRB == null) {
        break missingId;
      }

      id = R.id.manualKeyCardLayout;
      View manualKeyCardLayout = ViewBindings.findChildViewById(rootView, id);
      if (manualKeyCardLayout == null) {
        break missingId;
      }
      // Only the include's root is confirmed here. Its inner views go to
      // ManualKeyCardLayoutBinding.bind before paymentTypeTV is looked up, so that call runs even
      // if a later view turns out missing.
      ManualKeyCardLayoutBinding binding_manualKeyCardLayout = ManualKeyCardLayoutBinding.bind(manualKeyCardLayout);

      id = R.id.paymentTypeTV;
      TextView paymentTypeTV = ViewBindings.findChildViewById(rootView, id);
      if (paymentTypeTV == null) {
        break missingId;
      }

      id = R.id.paymentTypesRG;
      RadioGroup paymentTypesRG = ViewBindings.findChildViewById(rootView, id);
      if (paymentTypesRG == null) {
        break missingId;
      }

      id = R.id.printEBTBalanceTV;
      TextView printEBTBalanceTV = ViewBindings.findChildViewById(rootView, id);
      if (printEBTBalanceTV == null) {
        break missingId;
      }

      id = R.id.readerInstructionView;
      View readerInstructionView = ViewBindings.findChildViewById(rootView, id);
      if (readerInstructionView == null) {
        break missingId;
      }
      ReaderInstructionViewBinding binding_readerInstructionView = ReaderInstructionViewBinding.bind(readerInstructionView);

      id = R.id.readerInstructionViewLL;
      FrameLayout readerInstructionViewLL = ViewBindings.findChildViewById(rootView, id);
      if (readerInstructionViewLL == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root element is not a ConstraintLayout.
      return new ActivityEbtSnapBinding((ConstraintLayout) rootView, acceptEbtPayBTN,
          balanceInquiryRB, cardBalanceTV, cashBenefitRB, choosePaymentTV, foodBenefitRB,
          binding_manualKeyCardLayout, paymentTypeTV, paymentTypesRG, printEBTBalanceTV,
          binding_readerInstructionView, readerInstructionViewLL, toolbar);
    }
    // With several views absent, only the first in lookup order is named. If both cardBalanceTV
    // and toolbar are missing, id is R.id.cardBalanceTV and the message ends with that id's
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
