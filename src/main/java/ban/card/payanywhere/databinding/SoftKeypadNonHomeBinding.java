/*
 * Gives typed access to the soft_keypad_non_home keypad: its root LinearLayout, ten Buttons and an
 * ImageButton. Inflation through either inflate overload ends in bind, which reuses the root as
 * keypadLayout and resolves the other eleven views by id. Lookups stop at the first null result,
 * and bind then throws a NullPointerException naming that id; otherwise every field is filled.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class SoftKeypadNonHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the same LinearLayout as rootView; bind assigns it from the root rather than from an id
   * lookup.
   */
  @NonNull
  public final LinearLayout keypadLayout;

  @NonNull
  public final ImageButton numberPadDelete;

  @NonNull
  public final Button numberPadEight;

  @NonNull
  public final Button numberPadFive;

  @NonNull
  public final Button numberPadFour;

  @NonNull
  public final Button numberPadNine;

  @NonNull
  public final Button numberPadOne;

  @NonNull
  public final Button numberPadSeven;

  @NonNull
  public final Button numberPadSix;

  @NonNull
  public final Button numberPadThree;

  @NonNull
  public final Button numberPadTwo;

  @NonNull
  public final Button numberPadZero;

  /**
   * Private, so instances in the shown code come only from bind, once every lookup has returned a
   * view.
   */
  private SoftKeypadNonHomeBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout keypadLayout, @NonNull ImageButton numberPadDelete,
      @NonNull Button numberPadEight, @NonNull Button numberPadFive, @NonNull Button numberPadFour,
      @NonNull Button numberPadNine, @NonNull Button numberPadOne, @NonNull Button numberPadSeven,
      @NonNull Button numberPadSix, @NonNull Button numberPadThree, @NonNull Button numberPadTwo,
      @NonNull Button numberPadZero) {
    this.rootView = rootView;
    this.keypadLayout = keypadLayout;
    this.numberPadDelete = numberPadDelete;
    this.numberPadEight = numberPadEight;
    this.numberPadFive = numberPadFive;
    this.numberPadFour = numberPadFour;
    this.numberPadNine = numberPadNine;
    this.numberPadOne = numberPadOne;
    this.numberPadSeven = numberPadSeven;
    this.numberPadSix = numberPadSix;
    this.numberPadThree = numberPadThree;
    this.numberPadTwo = numberPadTwo;
    this.numberPadZero = numberPadZero;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SoftKeypadNonHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // A detached inflation: with no parent, the layout_ attributes on the root element produce no
    // LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SoftKeypadNonHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.soft_keypad_non_home, parent, false);
    // Attaching is done here rather than by the inflater. A null parent with attachToParent true
    // fails in addView with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SoftKeypadNonHomeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      // The keypad layout is the root view itself, so it needs no lookup and cannot be reported
      // missing. A root that is not a LinearLayout throws a ClassCastException here, before any id
      // is checked.
      LinearLayout keypadLayout = (LinearLayout) rootView;

      id = R.id.numberPadDelete;
      // Typed as ImageButton, so a view with this id must be an ImageButton or the assignment
      // throws a ClassCastException.
      ImageButton numberPadDelete = ViewBindings.findChildViewById(rootView, id);
      if (numberPadDelete == null) {
        break missingId;
      }

      // Example: when numberPadDelete is found but this lookup returns null, the break carries
      // R.id.numberPadEight to the throw and the nine later keys are skipped.
      id = R.id.numberPadEight;
      Button numberPadEight = ViewBindings.findChildViewById(rootView, id);
      if (numberPadEight == null) {
        break missingId;
      }

      id = R.id.numberPadFive;
      Button numberPadFive = ViewBindings.findChildViewById(rootView, id);
      if (numberPadFive == null) {
        break missingId;
      }

      id = R.id.numberPadFour;
      Button numberPadFour = ViewBindings.findChildViewById(rootView, id);
      if (numberPadFour == null) {
        break missingId;
      }

      id = R.id.numberPadNine;
      Button numberPadNine = ViewBindings.findChildViewById(rootView, id);
      if (numberPadNine == null) {
        break missingId;
      }

      id = R.id.numberPadOne;
      Button numberPadOne = ViewBindings.findChildViewById(rootView, id);
      if (numberPadOne == null) {
        break missingId;
      }

      id = R.id.numberPadSeven;
      Button numberPadSeven = ViewBindings.findChildViewById(rootView, id);
      if (numberPadSeven == null) {
        break missingId;
      }

      id = R.id.numberPadSix;
      Button numberPadSix = ViewBindings.findChildViewById(rootView, id);
      if (numberPadSix == null) {
        break missingId;
      }

      id = R.id.numberPadThree;
      Button numberPadThree = ViewBindings.findChildViewById(rootView, id);
      if (numberPadThree == null) {
        break missingId;
      }

      id = R.id.numberPadTwo;
      Button numberPadTwo = ViewBindings.findChildViewById(rootView, id);
      if (numberPadTwo == null) {
        break missingId;
      }

      id = R.id.numberPadZero;
      // Last lookup; passing this null check is what lets control reach the return below.
      Button numberPadZero = ViewBindings.findChildViewById(rootView, id);
      if (numberPadZero == null) {
        break missingId;
      }

      return new SoftKeypadNonHomeBinding((LinearLayout) rootView, keypadLayout, numberPadDelete,
          numberPadEight, numberPadFive, numberPadFour, numberPadNine, numberPadOne, numberPadSeven,
          numberPadSix, numberPadThree, numberPadTwo, numberPadZero);
    }
    // Only breaks arrive here, so id is the id of the one lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
