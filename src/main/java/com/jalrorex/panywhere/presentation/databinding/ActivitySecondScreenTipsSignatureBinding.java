/*
 * Holds typed references to every view of the tips and signature screen: three tip options with
 * their totals, buttons for the tip and signature prompts, clearing and continuing, the signature
 * drawing view and two background views. Inflation through either inflate overload ends in bind,
 * which looks up all 21 child views in a fixed order and passes them with the root to the private
 * constructor. If any of them is missing, bind throws a NullPointerException naming the first
 * missing id, so a partly bound instance is never returned.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.panywhere.presentation.R;
import com.jalrorex.view.SignatureView;

/**
 * Typed view binding for activity_second_screen_tips_signature.xml.
 */
public final class ActivitySecondScreenTipsSignatureBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the root view to ConstraintLayout, so the layout's top element
   * must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final Button promptSignature;

  @NonNull
  public final Button promptTips;

  @NonNull
  public final ImageView signHereImage;

  @NonNull
  public final Button signatureClear;

  /**
   * A ConstraintLayout Group: changing its visibility changes that of every view it references, so
   * it is bound like any other view even though it draws nothing itself.
   */
  @NonNull
  public final Group signatureHeader;

  @NonNull
  public final SignatureView signaturePaint;

  @NonNull
  public final Button tipNone;

  /**
   * tipOne, tipTwo and tipThree each pair with a LinearLayout and a totalWithTip TextView of the
   * same number further down.
   */
  @NonNull
  public final TextView tipOne;

  @NonNull
  public final LinearLayout tipOneLayout;

  @NonNull
  public final Button tipOther;

  /**
   * Typed as plain View, so only View methods such as setVisibility or setBackground are available
   * without a cast.
   */
  @NonNull
  public final View tipSignatureFooterBackground;

  @NonNull
  public final TextView tipThree;

  @NonNull
  public final LinearLayout tipThreeLayout;

  @NonNull
  public final TextView tipTwo;

  @NonNull
  public final LinearLayout tipTwoLayout;

  @NonNull
  public final View tipsContainerBackground;

  @NonNull
  public final TextView totalAmountDue;

  @NonNull
  public final TextView totalWithTipOne;

  @NonNull
  public final TextView totalWithTipThree;

  @NonNull
  public final TextView totalWithTipTwo;

  /**
   * Arguments are positional and many share the type TextView, Button or LinearLayout, so a
   * reordered call still compiles while wiring fields to the wrong views. Keep this list and the
   * call in bind in the same order.
   */
  private ActivitySecondScreenTipsSignatureBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button continueButton, @NonNull Button promptSignature, @NonNull Button promptTips,
      @NonNull ImageView signHereImage, @NonNull Button signatureClear, @NonNull Group signatureHeader,
      @NonNull SignatureView signaturePaint, @NonNull Button tipNone, @NonNull TextView tipOne,
      @NonNull LinearLayout tipOneLayout, @NonNull Button tipOther,
      @NonNull View tipSignatureFooterBackground, @NonNull TextView tipThree,
      @NonNull LinearLayout tipThreeLayout, @NonNull TextView tipTwo,
      @NonNull LinearLayout tipTwoLayout, @NonNull View tipsContainerBackground,
      @NonNull TextView totalAmountDue, @NonNull TextView totalWithTipOne,
      @NonNull TextView totalWithTipThree, @NonNull TextView totalWithTipTwo) {
    this.rootView = rootView;
    this.continueButton = continueButton;
    this.promptSignature = promptSignature;
    this.promptTips = promptTips;
    this.signHereImage = signHereImage;
    this.signatureClear = signatureClear;
    this.signatureHeader = signatureHeader;
    this.signaturePaint = signaturePaint;
    this.tipNone = tipNone;
    this.tipOne = tipOne;
    this.tipOneLayout = tipOneLayout;
    this.tipOther = tipOther;
    this.tipSignatureFooterBackground = tipSignatureFooterBackground;
    this.tipThree = tipThree;
    this.tipThreeLayout = tipThreeLayout;
    this.tipTwo = tipTwo;
    this.tipTwoLayout = tipTwoLayout;
    this.tipsContainerBackground = tipsContainerBackground;
    this.totalAmountDue = totalAmountDue;
    this.totalWithTipOne = totalWithTipOne;
    this.totalWithTipThree = totalWithTipThree;
    this.totalWithTipTwo = totalWithTipTwo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent and without attaching, leaving the caller to set the root as
   * content.
   */
  @NonNull
  public static ActivitySecondScreenTipsSignatureBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySecondScreenTipsSignatureBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching: with true, LayoutInflater.inflate would return the
    // parent, not the layout root, and bind would search from the wrong view. The optional parent
    // still provides layout params for the root.
    View root = inflater.inflate(R.layout.activity_second_screen_tips_signature, parent, false);
    // Attaching requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySecondScreenTipsSignatureBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block turns every failed lookup into a jump to the shared error path below, with
    // id already set to the view that was not found.
    missingId: {
      id = R.id.continueButton;
      // findChildViewById searches the root's children, not the root itself, and returns null when
      // no view carries the id.
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.promptSignature;
      Button promptSignature = ViewBindings.findChildViewById(rootView, id);
      if (promptSignature == null) {
        break missingId;
      }

      id = R.id.promptTips;
      Button promptTips = ViewBindings.findChildViewById(rootView, id);
      if (promptTips == null) {
        break missingId;
      }

      id = R.id.signHereImage;
      ImageView signHereImage = ViewBindings.findChildViewById(rootView, id);
      if (signHereImage == null) {
        break missingId;
      }

      id = R.id.signatureClear;
      Button signatureClear = ViewBindings.findChildViewById(rootView, id);
      if (signatureClear == null) {
        break missingId;
      }

      id = R.id.signatureHeader;
      Group signatureHeader = ViewBindings.findChildViewById(rootView, id);
      if (signatureHeader == null) {
        break missingId;
      }

      id = R.id.signaturePaint;
      SignatureView signaturePaint = ViewBindings.findChildViewById(rootView, id);
      if (signaturePaint == null) {
        break missingId;
      }

      id = R.id.tipNone;
      Button tipNone = ViewBindings.findChildViewById(rootView, id);
      if (tipNone == null) {
        break missingId;
      }

      id = R.id.tipOne;
      TextView tipOne = ViewBindings.findChildViewById(rootView, id);
      if (tipOne == null) {
        break missingId;
      }

      id = R.id.tipOneLayout;
      LinearLayout tipOneLayout = ViewBindings.findChildViewById(rootView, id);
      if (tipOneLayout == null) {
        break missingId;
      }

      id = R.id.tipOther;
      Button tipOther = ViewBindings.findChildViewById(rootView, id);
      if (tipOther == null) {
        break missingId;
      }

      id = R.id.tip_signature_footer_background;
      View tipSignatureFooterBackground = ViewBindings.findChildViewById(rootView, id);
      if (tipSignatureFooterBackground == null) {
        break missingId;
      }

      id = R.id.tipThree;
      TextView tipThree = ViewBindings.findChildViewById(rootView, id);
      if (tipThree == null) {
        break missingId;
      }

      id = R.id.tipThreeLayout;
      LinearLayout tipThreeLayout = ViewBindings.findChildViewById(rootView, id);
      if (tipThreeLayout == null) {
        break missingId;
      }

      id = R.id.tipTwo;
      TextView tipTwo = ViewBindings.findChildViewById(rootView, id);
      if (tipTwo == null) {
        break missingId;
      }

      id = R.id.tipTwoLayout;
      LinearLayout tipTwoLayout = ViewBindings.findChildViewById(rootView, id);
      if (tipTwoLayout == null) {
        break missingId;
      }

      id = R.id.tips_container_background;
      View tipsContainerBackground = ViewBindings.findChildViewById(rootView, id);
      if (tipsContainerBackground == null) {
        break missingId;
      }

      id = R.id.totalAmountDue;
      TextView totalAmountDue = ViewBindings.findChildViewById(rootView, id);
      if (totalAmountDue == null) {
        break missingId;
      }

      id = R.id.totalWithTipOne;
      TextView totalWithTipOne = ViewBindings.findChildViewById(rootView, id);
      if (totalWithTipOne == null) {
        break missingId;
      }

      id = R.id.totalWithTipThree;
      TextView totalWithTipThree = ViewBindings.findChildViewById(rootView, id);
      if (totalWithTipThree == null) {
        break missingId;
      }

      id = R.id.totalWithTipTwo;
      TextView totalWithTipTwo = ViewBindings.findChildViewById(rootView, id);
      if (totalWithTipTwo == null) {
        break missingId;
      }

      // Reached only after all 21 lookups succeeded, so every constructor argument is non-null.
      return new ActivitySecondScreenTipsSignatureBinding((ConstraintLayout) rootView, continueButton,
          promptSignature, promptTips, signHereImage, signatureClear, signatureHeader, signaturePaint,
          tipNone, tipOne, tipOneLayout, tipOther, tipSignatureFooterBackground, tipThree,
          tipThreeLayout, tipTwo, tipTwoLayout, tipsContainerBackground, totalAmountDue,
          totalWithTipOne, totalWithTipThree, totalWithTipTwo);
    }
    // getResourceName turns the int id back into its full name, for example package:id/tipOther
    // when tipOther is missing, so the message is readable rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
