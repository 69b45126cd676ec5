/*
 * Wraps the tips and signature layout, giving callers typed references to its views. The inflate
 * methods build the view tree and delegate to bind. bind resolves nineteen required child views in
 * a fixed order and constructs the binding only if every one is found; otherwise it throws an
 * exception that names the first absent ID. The references are final and are set once, in the
 * private constructor.
 */
package ban.card.payanywhere.databinding;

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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.jalrorex.view.SignatureView;

public final class ActivityTipsSignatureBinding implements ViewBinding {
  /**
   * This is the root returned by getRoot. bind obtains it by casting the given view to
   * ConstraintLayout, so binding a tree with a different root type throws ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final ImageView signHereImage;

  @NonNull
  public final Button signatureClear;

  /**
   * ViewBindings.findChildViewById is generic, so the cast to this custom view type happens at the
   * assignment in bind. A view with this ID that is not a SignatureView fails there with
   * ClassCastException, not with the missing-view message.
   */
  @NonNull
  public final SignatureView signaturePaint;

  @NonNull
  public final Button tipNone;

  /**
   * The tip options follow one naming scheme: each numbered word One, Two or Three has a TextView,
   * a LinearLayout and a totalWithTip TextView. Fields are declared in name order, so Three comes
   * before Two.
   */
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
  public final Guideline tipsContainerGuide;

  @NonNull
  public final View tipsDivider;

  @NonNull
  public final TextView totalAmountDue;

  @NonNull
  public final Guideline totalAmountDueGuide;

  @NonNull
  public final TextView totalWithTipOne;

  @NonNull
  public final TextView totalWithTipThree;

  @NonNull
  public final TextView totalWithTipTwo;

  /**
   * The constructor is private, so the only way to get an instance is through bind, and bind calls
   * it only after every argument was found in the tree.
   */
  private ActivityTipsSignatureBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button continueButton, @NonNull ImageView signHereImage,
      @NonNull Button signatureClear, @NonNull SignatureView signaturePaint,
      @NonNull Button tipNone, @NonNull TextView tipOne, @NonNull LinearLayout tipOneLayout,
      @NonNull Button tipOther, @NonNull TextView tipThree, @NonNull LinearLayout tipThreeLayout,
      @NonNull TextView tipTwo, @NonNull LinearLayout tipTwoLayout,
      @NonNull Guideline tipsContainerGuide, @NonNull View tipsDivider,
      @NonNull TextView totalAmountDue, @NonNull Guideline totalAmountDueGuide,
      @NonNull TextView totalWithTipOne, @NonNull TextView totalWithTipThree,
      @NonNull TextView totalWithTipTwo) {
    this.rootView = rootView;
    this.continueButton = continueButton;
    this.signHereImage = signHereImage;
    this.signatureClear = signatureClear;
    this.signaturePaint = signaturePaint;
    this.tipNone = tipNone;
    this.tipOne = tipOne;
    this.tipOneLayout = tipOneLayout;
    this.tipOther = tipOther;
    this.tipThree = tipThree;
    this.tipThreeLayout = tipThreeLayout;
    this.tipTwo = tipTwo;
    this.tipTwoLayout = tipTwoLayout;
    this.tipsContainerGuide = tipsContainerGuide;
    this.tipsDivider = tipsDivider;
    this.totalAmountDue = totalAmountDue;
    this.totalAmountDueGuide = totalAmountDueGuide;
    this.totalWithTipOne = totalWithTipOne;
    this.totalWithTipThree = totalWithTipThree;
    this.totalWithTipTwo = totalWithTipTwo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTipsSignatureBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the layout's root layout params are not resolved against a
    // container, and nothing is attached; the caller adds getRoot to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTipsSignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false, so this call returns the inflated root rather than the
    // parent. Attaching is done separately by addView, and only when attachToParent is true, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_tips_signature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTipsSignatureBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error path below. Because id
    // is assigned before each search, it holds exactly the ID that came back null. Only the first
    // missing view is reported: with tipOther and tipTwo both absent, the message names tipOther.
    missingId: {
      id = R.id.continueButton;
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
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

      id = R.id.signaturePaint;
      // The lookup is still typed by assignment, so a view with this ID of another class throws
      // ClassCastException here rather than reaching the missing-view branch.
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

      id = R.id.tipsContainerGuide;
      Guideline tipsContainerGuide = ViewBindings.findChildViewById(rootView, id);
      if (tipsContainerGuide == null) {
        break missingId;
      }

      id = R.id.tipsDivider;
      View tipsDivider = ViewBindings.findChildViewById(rootView, id);
      if (tipsDivider == null) {
        break missingId;
      }

      id = R.id.totalAmountDue;
      TextView totalAmountDue = ViewBindings.findChildViewById(rootView, id);
      if (totalAmountDue == null) {
        break missingId;
      }

      id = R.id.totalAmountDueGuide;
      Guideline totalAmountDueGuide = ViewBindings.findChildViewById(rootView, id);
      if (totalAmountDueGuide == null) {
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

      // This is reached only when all nineteen lookups returned non-null views. The arguments must
      // follow the constructor's parameter order, since several neighbouring parameters share a
      // type and a swap would still compile.
      return new ActivityTipsSignatureBinding((ConstraintLayout) rootView, continueButton,
          signHereImage, signatureClear, signaturePaint, tipNone, tipOne, tipOneLayout, tipOther,
          tipThree, tipThreeLayout, tipTwo, tipTwoLayout, tipsContainerGuide, tipsDivider,
          totalAmountDue, totalAmountDueGuide, totalWithTipOne, totalWithTipThree, totalWithTipTwo);
    }
    // getResourceName maps the integer ID back to a package:type/entry string, for example
    // ban.card.payanywhere:id/signaturePaint. concat appends it to the message. Throwing here
    // means no binding with a null field is ever created.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
