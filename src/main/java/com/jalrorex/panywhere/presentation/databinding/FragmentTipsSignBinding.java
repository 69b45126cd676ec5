/*
 * Binds the fragment_tips_sign layout to typed fields for a screen with three tip rows, an
 * other-tip button, a signature area and a continue button. Both inflate overloads create the view
 * tree and pass it to bind, while bind can also wrap a tree that already exists. bind fetches
 * every id in the same order as the fields, which is alphabetical by name, and throws for the
 * first required one that is missing. The space view is the only one it accepts as absent, so that
 * field alone may be null. All other fields are non-null once construction succeeds, and none of
 * them changes afterwards.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.panywhere.presentation.R;
import com.jalrorex.view.SignatureView;

/**
 * Built only through bind; the three tip rows each have a text view, a LinearLayout and a total
 * text view, grouped by the One, Two and Three suffixes.
 */
public final class FragmentTipsSignBinding implements ViewBinding {
  /**
   * Private and typed as ConstraintLayout; bind casts rootView to that type, so the layout's
   * outermost element must be one.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final TextView removeTipTV;

  @NonNull
  public final ImageView signHereImage;

  @NonNull
  public final TextView signatureClear;

  @NonNull
  public final FrameLayout signatureContainer;

  /**
   * Typed as com.jalrorex.view.SignatureView; bind's lookup casts to that class, so the view under
   * signaturePaint must be an instance of it.
   */
  @NonNull
  public final SignatureView signaturePaint;

  /**
   * The only field that may be null: bind never checks it, so a layout without this id still
   * binds, and callers must test it before use.
   */
  @Nullable
  public final Space space;

  @NonNull
  public final TextView tipOne;

  @NonNull
  public final LinearLayout tipOneLayout;

  @NonNull
  public final Button tipOther;

  @NonNull
  public final TextView tipThree;

  @NonNull
  public final LinearLayout tipThreeLayout;

  @NonNull
  public final TextView tipTwo;

  @NonNull
  public final LinearLayout tipTwoLayout;

  @NonNull
  public final ConstraintLayout tipsContainer;

  @NonNull
  public final TextView tipsTitleTV;

  @NonNull
  public final ConstraintLayout titleAmountRL;

  @NonNull
  public final TextView titleTV;

  @NonNull
  public final TextView totalAmountDue;

  @NonNull
  public final TextView totalWithTipOne;

  @NonNull
  public final TextView totalWithTipThree;

  @NonNull
  public final TextView totalWithTipTwo;

  /**
   * Only assigns its arguments; apart from space, each one has been checked for null in bind.
   */
  private FragmentTipsSignBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button continueButton, @NonNull TextView removeTipTV,
      @NonNull ImageView signHereImage, @NonNull TextView signatureClear,
      @NonNull FrameLayout signatureContainer, @NonNull SignatureView signaturePaint,
      @Nullable Space space, @NonNull TextView tipOne, @NonNull LinearLayout tipOneLayout,
      @NonNull Button tipOther, @NonNull TextView tipThree,
      @NonNull LinearLayout tipThreeLayout, @NonNull TextView tipTwo,
      @NonNull LinearLayout tipTwoLayout, @NonNull ConstraintLayout tipsContainer,
      @NonNull TextView tipsTitleTV, @NonNull ConstraintLayout titleAmountRL,
      @NonNull TextView titleTV, @NonNull TextView totalAmountDue,
      @NonNull TextView totalWithTipOne, @NonNull TextView totalWithTipThree,
      @NonNull TextView totalWithTipTwo) {
    this.root = rootView;
    this.continueButton = continueButton;
    this.removeTipTV = removeTipTV;
    this.signHereImage = signHereImage;
    this.signatureClear = signatureClear;
    this.signatureContainer = signatureContainer;
    this.signaturePaint = signaturePaint;
    this.space = space;
    this.tipOne = tipOne;
    this.tipOneLayout = tipOneLayout;
    this.tipOther = tipOther;
    this.tipThree = tipThree;
    this.tipThreeLayout = tipThreeLayout;
    this.tipTwo = tipTwo;
    this.tipTwoLayout = tipTwoLayout;
    this.tipsContainer = tipsContainer;
    this.tipsTitleTV = tipsTitleTV;
    this.titleAmountRL = titleAmountRL;
    this.titleTV = titleTV;
    this.totalAmountDue = totalAmountDue;
    this.totalWithTipOne = totalWithTipOne;
    this.totalWithTipThree = totalWithTipThree;
    this.totalWithTipTwo = totalWithTipTwo;
  }

  /**
   * Returns the same ConstraintLayout that bind cast from rootView.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Passes no parent and no attach, so the root's layout_ attributes are dropped until a parent
   * assigns layout params.
   */
  @NonNull
  public static FragmentTipsSignBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTipsSignBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the inflated root; parent, if given, only
    // shapes its layout params.
    View root = inflater.inflate(R.layout.fragment_tips_sign, parent, false);
    // A true flag with a null parent fails at addView, so attaching callers must supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTipsSignBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    // id keeps the last id attempted; a break leaves it pointing at the missing view, for example
    // R.id.tipTwo when every lookup before tipTwo succeeded.
    missingId: {
      id = R.id.continueButton;
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.removeTipTV;
      TextView removeTipTV = ViewBindings.findChildViewById(rootView, id);
      if (removeTipTV == null) {
        break missingId;
      }

      id = R.id.signHereImage;
      ImageView signHereImage = ViewBindings.findChildViewById(rootView, id);
      if (signHereImage == null) {
        break missingId;
      }

      id = R.id.signatureClear;
      TextView signatureClear = ViewBindings.findChildViewById(rootView, id);
      if (signatureClear == null) {
        break missingId;
      }

      id = R.id.signatureContainer;
      FrameLayout signatureContainer = ViewBindings.findChildViewById(rootView, id);
      if (signatureContainer == null) {
        break missingId;
      }

      id = R.id.signaturePaint;
      // Yields null when the id is absent under rootView; a view of a different class with this id
      // throws ClassCastException on assignment instead.
      SignatureView signaturePaint = ViewBindings.findChildViewById(rootView, id);
      if (signaturePaint == null) {
        break missingId;
      }

      id = R.id.space;
      // No null check follows, so a missing space view leaves null and the lookups go on; id is
      // overwritten by the next assignment, so space can never be the name in the exception.
      Space space = ViewBindings.findChildViewById(rootView, id);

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

      id = R.id.tipsContainer;
      ConstraintLayout tipsContainer = ViewBindings.findChildViewById(rootView, id);
      if (tipsContainer == null) {
        break missingId;
      }

      id = R.id.tipsTitleTV;
      TextView tipsTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (tipsTitleTV == null) {
        break missingId;
      }

      id = R.id.titleAmountRL;
      ConstraintLayout titleAmountRL = ViewBindings.findChildViewById(rootView, id);
      if (titleAmountRL == null) {
        break missingId;
      }

      id = R.id.titleTV;
      TextView titleTV = ViewBindings.findChildViewById(rootView, id);
      if (titleTV == null) {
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

      // Reached only after every required lookup succeeded; space may be passed as null here, and
      // the cast requires rootView to be a ConstraintLayout.
      return new FragmentTipsSignBinding((ConstraintLayout) rootView, continueButton, removeTipTV,
          signHereImage, signatureClear, signatureContainer, signaturePaint, space, tipOne,
          tipOneLayout, tipOther, tipThree, tipThreeLayout, tipTwo, tipTwoLayout, tipsContainer,
          tipsTitleTV, titleAmountRL, titleTV, totalAmountDue, totalWithTipOne, totalWithTipThree,
          totalWithTipTwo);
    }
    // Turns the stored id into its full resource name, in the form package:id/entry, for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
