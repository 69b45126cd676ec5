/*
 * Gives typed access to the soft_keypad_express keypad: its root LinearLayout, eleven Button
 * fields and one ImageButton. The inflate methods inflate the layout and pass its root to bind.
 * bind uses that root itself as keypadLayout and looks up the twelve key views by id in a fixed
 * order. A binding is returned only when every one is found; otherwise bind throws a
 * NullPointerException naming the first missing id.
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

public final class SoftKeypadExpressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same object as rootView, because bind takes the layout's root view itself as the
   * keypad layout.
   */
  @NonNull
  public final LinearLayout keypadLayout;

  @NonNull
  public final ImageButton numberPadDelete;

  @NonNull
  public final Button numberPadDoubleZero;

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

  private SoftKeypadExpressBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout keypadLayout, @NonNull ImageButton numberPadDelete,
      @NonNull Button numberPadDoubleZero, @NonNull Button numberPadEight,
      @NonNull Button numberPadFive, @NonNull Button numberPadFour, @NonNull Button numberPadNine,
      @NonNull Button numberPadOne, @NonNull Button numberPadSeven, @NonNull Button numberPadSix,
      @NonNull Button numberPadThree, @NonNull Button numberPadTwo, @NonNull Button numberPadZero) {
    this.rootView = rootView;
    this.keypadLayout = keypadLayout;
    this.numberPadDelete = numberPadDelete;
    this.numberPadDoubleZero = numberPadDoubleZero;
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
  public static SoftKeypadExpressBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached: parent is null and nothing is attached, so the caller must add getRoot()
    // to a view tree itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SoftKeypadExpressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the inflated root, not parent, because attachToRoot is fixed to false. The manual
    // addView below handles attaching.
    View root = inflater.inflate(R.layout.soft_keypad_express, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SoftKeypadExpressBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      // No lookup is needed for the root, so keypadLayout can never be the reported missing view.
      // The cast throws a ClassCastException when rootView is not a LinearLayout.
      LinearLayout keypadLayout = (LinearLayout) rootView;

      // id is first assigned here. No break comes before this point, which keeps id definitely
      // assigned at the throw, as Java requires.
      id = R.id.numberPadDelete;
      ImageButton numberPadDelete = ViewBindings.findChildViewById(rootView, id);
      if (numberPadDelete == null) {
        break missingId;
      }

      id = R.id.numberPadDoubleZero;
      // Example: if numberPadDelete exists but this lookup returns null, the break leaves id equal
      // to R.id.numberPadDoubleZero, and the ten later keys are not searched.
      Button numberPadDoubleZero = ViewBindings.findChildViewById(rootView, id);
      if (numberPadDoubleZero == null) {
        break missingId;
      }

      id = R.id.numberPadEight;
      // A view found under this id must be a Button; any other type fails with a
      // ClassCastException at this assignment rather than at the null check.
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
      Button numberPadZero = ViewBindings.findChildViewById(rootView, id);
      if (numberPadZero == null) {
        break missingId;
      }

      // rootView is cast again and passed alongside keypadLayout, so the root field and
      // keypadLayout end up as the same LinearLayout.
      return new SoftKeypadExpressBinding((LinearLayout) rootView, keypadLayout, numberPadDelete,
          numberPadDoubleZero, numberPadEight, numberPadFive, numberPadFour, numberPadNine,
          numberPadOne, numberPadSeven, numberPadSix, numberPadThree, numberPadTwo, numberPadZero);
    }
    // Turns the integer id into its resource name so the message says which view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
