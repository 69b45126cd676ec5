/*
 * Holds typed references to the fifteen child views of the R.layout.activity_tip layout: buttons,
 * tip texts and their LinearLayouts, total texts and a container, all under a FrameLayout root.
 * inflate builds the layout and hands the root to bind, or a caller can bind a tree it already
 * has. bind requires every one of the fifteen children and throws a NullPointerException naming
 * the first one missing in its lookup order. Unlike a check made at the start, the root is cast to
 * FrameLayout only when the object is built, so that cast fails only after every child has been
 * found.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class ActivityTipBinding implements ViewBinding {
  /**
   * Top FrameLayout; it is cast only in the final constructor call in bind.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as Button, so a view of another class under this id fails with ClassCastException when
   * bind assigns the lookup result.
   */
  @NonNull
  public final Button continueButton;

  @NonNull
  public final TextView tipClear;

  @NonNull
  public final TextView tipOne;

  /**
   * The tip text and its total text are held apart from this LinearLayout, so the caller can
   * change each one separately.
   */
  @NonNull
  public final LinearLayout tipOneLayout;

  /**
   * A Button, unlike the TextView tip options, and looked up with the same required check.
   */
  @NonNull
  public final Button tipOther;

  @NonNull
  public final TextView tipThree;

  @NonNull
  public final LinearLayout tipThreeLayout;

  @NonNull
  public final TextView tipTitle;

  @NonNull
  public final TextView tipTwo;

  @NonNull
  public final LinearLayout tipTwoLayout;

  /**
   * The LinearLayout holding the tip rows; bind only requires that it exists.
   */
  @NonNull
  public final LinearLayout tipsContainer;

  @NonNull
  public final TextView totalAmountDue;

  @NonNull
  public final TextView totalWithTipOne;

  @NonNull
  public final TextView totalWithTipThree;

  @NonNull
  public final TextView totalWithTipTwo;

  private ActivityTipBinding(@NonNull FrameLayout rootView, @NonNull Button continueButton,
      @NonNull TextView tipClear, @NonNull TextView tipOne, @NonNull LinearLayout tipOneLayout,
      @NonNull Button tipOther, @NonNull TextView tipThree, @NonNull LinearLayout tipThreeLayout,
      @NonNull TextView tipTitle, @NonNull TextView tipTwo, @NonNull LinearLayout tipTwoLayout,
      @NonNull LinearLayout tipsContainer, @NonNull TextView totalAmountDue,
      @NonNull TextView totalWithTipOne, @NonNull TextView totalWithTipThree,
      @NonNull TextView totalWithTipTwo) {
    this.rootView = rootView;
    this.continueButton = continueButton;
    this.tipClear = tipClear;
    this.tipOne = tipOne;
    this.tipOneLayout = tipOneLayout;
    this.tipOther = tipOther;
    this.tipThree = tipThree;
    this.tipThreeLayout = tipThreeLayout;
    this.tipTitle = tipTitle;
    this.tipTwo = tipTwo;
    this.tipTwoLayout = tipTwoLayout;
    this.tipsContainer = tipsContainer;
    this.totalAmountDue = totalAmountDue;
    this.totalWithTipOne = totalWithTipOne;
    this.totalWithTipThree = totalWithTipThree;
    this.totalWithTipTwo = totalWithTipTwo;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTipBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from its layout_ attributes and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always false here so the root itself comes back, while parent still supplies
    // its layout params.
    View root = inflater.inflate(R.layout.activity_tip, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException at this call.
      parent.addView(root);
    }
    // If bind throws, the root has already been added to parent when attachToParent was true.
    return bind(root);
  }

  @NonNull
  public static ActivityTipBinding bind(@NonNull View rootView) {
    // Breaks out to the error below with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.continueButton;
      // findChildViewById searches the children of rootView and below, never rootView itself.
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.tipClear;
      TextView tipClear = ViewBindings.findChildViewById(rootView, id);
      if (tipClear == null) {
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

      id = R.id.tipTitle;
      TextView tipTitle = ViewBindings.findChildViewById(rootView, id);
      if (tipTitle == null) {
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
      LinearLayout tipsContainer = ViewBindings.findChildViewById(rootView, id);
      if (tipsContainer == null) {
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

      // A root that is not a FrameLayout fails here with ClassCastException, only after all
      // fifteen lookups have succeeded.
      return new ActivityTipBinding((FrameLayout) rootView, continueButton, tipClear, tipOne,
          tipOneLayout, tipOther, tipThree, tipThreeLayout, tipTitle, tipTwo, tipTwoLayout,
          tipsContainer, totalAmountDue, totalWithTipOne, totalWithTipThree, totalWithTipTwo);
    }
    // Example: with tipOne and tipTwo both absent, the break happens at tipOne's check, so the
    // message names tipOne and tipTwo is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
