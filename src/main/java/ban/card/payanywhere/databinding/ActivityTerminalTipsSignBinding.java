/*
 * Wraps the activity_terminal_tips_sign layout so callers reach its views through typed final
 * fields instead of repeated lookups. Either inflate overload builds the view tree and hands its
 * root to bind. bind finds every required child by id, stops at the first one that is absent and
 * throws, and otherwise builds the object through the private constructor. The instance then holds
 * the root ConstraintLayout, returned by getRoot, plus one reference per child. Nothing is looked
 * up again later, so the fields stay tied to the tree that existed when bind ran.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.jalrorex.view.SignatureView;

/**
 * All twenty-two references are final and assigned exactly once, so a freshly inflated view tree
 * needs a new binding rather than an update to this one.
 */
public final class ActivityTerminalTipsSignBinding implements ViewBinding {
  /**
   * Private so callers reach the root only through getRoot; it is the same view bind received,
   * cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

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
   * Typed as the library's SignatureView, so the view under R.id.signaturePaint must be that
   * class; a view of another type there fails with ClassCastException at the assignment in bind
   * rather than being reported as a missing id.
   */
  @NonNull
  public final SignatureView signaturePaint;

  @NonNull
  public final TextView tipOne;

  @NonNull
  public final LinearLayout tipOneLayout;

  /**
   * Declared as a Button while tipOne, tipTwo and tipThree are TextViews; the declared type
   * decides which view class the layout must supply under each id.
   */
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

  /**
   * One of three ConstraintLayout references here; unlike rootView, it is a descendant found by
   * id, not the root itself.
   */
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
   * Private, so bind is the only way in; it stores the references without checking them and relies
   * on bind having rejected every null first.
   */
  private ActivityTerminalTipsSignBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button continueButton, @NonNull TextView removeTipTV,
      @NonNull ImageView signHereImage, @NonNull TextView signatureClear,
      @NonNull FrameLayout signatureContainer, @NonNull SignatureView signaturePaint,
      @NonNull TextView tipOne, @NonNull LinearLayout tipOneLayout, @NonNull Button tipOther,
      @NonNull TextView tipThree, @NonNull LinearLayout tipThreeLayout, @NonNull TextView tipTwo,
      @NonNull LinearLayout tipTwoLayout, @NonNull ConstraintLayout tipsContainer,
      @NonNull TextView tipsTitleTV, @NonNull ConstraintLayout titleAmountRL,
      @NonNull TextView titleTV, @NonNull TextView totalAmountDue,
      @NonNull TextView totalWithTipOne, @NonNull TextView totalWithTipThree,
      @NonNull TextView totalWithTipTwo) {
    this.rootView = rootView;
    this.continueButton = continueButton;
    this.removeTipTV = removeTipTV;
    this.signHereImage = signHereImage;
    this.signatureClear = signatureClear;
    this.signatureContainer = signatureContainer;
    this.signaturePaint = signaturePaint;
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
   * Returns the narrower ConstraintLayout type rather than View, which the ViewBinding interface
   * permits through a covariant return.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent: no container supplies layout params and nothing is attached.
   */
  @NonNull
  public static ActivityTerminalTipsSignBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTerminalTipsSignBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attaching, so inflate returns the layout's own root instead of
    // parent, which is the view bind must search; parent still lends its layout params.
    View root = inflater.inflate(R.layout.activity_terminal_tips_sign, parent, false);
    // When requested, the already inflated root is added as the last child of parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTerminalTipsSignBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so that after any break it still holds the id whose
    // lookup came back null.
    int id;
    missingId: {
      // Each step writes id before looking up, so the order of these lookups decides which view is
      // reported when several are absent: with both continueButton and tipOne missing, the message
      // names continueButton.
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
      SignatureView signaturePaint = ViewBindings.findChildViewById(rootView, id);
      if (signaturePaint == null) {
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

      // Reached only when all 21 lookups succeeded; the cast assumes the layout root is a
      // ConstraintLayout and throws ClassCastException otherwise.
      return new ActivityTerminalTipsSignBinding((ConstraintLayout) rootView, continueButton,
          removeTipTV, signHereImage, signatureClear, signatureContainer, signaturePaint, tipOne,
          tipOneLayout, tipOther, tipThree, tipThreeLayout, tipTwo, tipTwoLayout, tipsContainer,
          tipsTitleTV, titleAmountRL, titleTV, totalAmountDue, totalWithTipOne, totalWithTipThree,
          totalWithTipTwo);
    }
    // Turns the numeric id into its full resource name, in the form package:id/tipOne, so the
    // message names the view instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means no partly filled binding is ever returned; callers get an exception
    // rather than null fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
