/*
 * Wraps the tip selection layout so callers get typed references to its views instead of repeated
 * ID lookups. Both inflate methods build the view tree and then hand it to bind. bind looks up
 * seven required child views in a fixed order and creates the binding only when all of them are
 * found. The fields are final, so the binding keeps the views it found at bind time.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.paengine.view.PreventCursorPositionEditText;

public final class ActivityTipSelectionBinding implements ViewBinding {
  /**
   * This is the root of the bound tree, returned by getRoot. bind casts the view it is given to
   * ConstraintLayout, so a layout whose root has another type fails there with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonAdd;

  @NonNull
  public final Button buttonDollar;

  @NonNull
  public final Button buttonPercent;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final PreventCursorPositionEditText tipAmount;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final View view2;

  private ActivityTipSelectionBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonAdd,
      @NonNull Button buttonDollar, @NonNull Button buttonPercent, @NonNull Guideline guideline,
      @NonNull PreventCursorPositionEditText tipAmount, @NonNull MaterialToolbar toolbar,
      @NonNull View view2) {
    this.rootView = rootView;
    this.buttonAdd = buttonAdd;
    this.buttonDollar = buttonDollar;
    this.buttonPercent = buttonPercent;
    this.guideline = guideline;
    this.tipAmount = tipAmount;
    this.toolbar = toolbar;
    this.view2 = view2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTipSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the layout's root has no container to resolve its
    // layout params against, and the caller must add getRoot to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTipSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // This passes attach as false so that inflate returns the layout's own root and not the
    // parent; the parent is still used to build layout params. When attachToParent is true, parent
    // must be non-null, because addView is then called on it.
    View root = inflater.inflate(R.layout.activity_tip_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTipSelectionBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before it searches. Breaking out of this labeled block
    // therefore leaves id holding the first ID that was not found. The lookup order decides which
    // name is reported when several views are absent: if buttonDollar and toolbar are both
    // missing, the message names buttonDollar.
    missingId: {
      id = R.id.buttonAdd;
      Button buttonAdd = ViewBindings.findChildViewById(rootView, id);
      if (buttonAdd == null) {
        break missingId;
      }

      id = R.id.buttonDollar;
      Button buttonDollar = ViewBindings.findChildViewById(rootView, id);
      if (buttonDollar == null) {
        break missingId;
      }

      id = R.id.buttonPercent;
      Button buttonPercent = ViewBindings.findChildViewById(rootView, id);
      if (buttonPercent == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.tipAmount;
      PreventCursorPositionEditText tipAmount = ViewBindings.findChildViewById(rootView, id);
      if (tipAmount == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      return new ActivityTipSelectionBinding((ConstraintLayout) rootView, buttonAdd, buttonDollar,
          buttonPercent, guideline, tipAmount, toolbar, view2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName turns the integer ID into a readable name such as
    // ban.card.payanywhere:id/buttonAdd, so the exception says which view the layout lacks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
