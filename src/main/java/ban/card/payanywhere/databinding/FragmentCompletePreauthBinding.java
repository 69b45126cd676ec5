/*
 * Gives typed, non-null access to the views of the pre-authorization completion screen, with the
 * layout's root being a ConstraintLayout. inflate builds the layout and passes its root to bind,
 * and bind can also be called on a root inflated elsewhere. bind looks up 16 ids in order and
 * stops at the first one missing, throwing a NullPointerException that carries its resource name.
 * Otherwise it hands all views to the private constructor, so every field of a returned binding
 * refers to a found view.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.paengine.view.PreventCursorPositionEditText;

/**
 * The constructor is private, so bind is the only way to obtain an instance, and the fields never
 * change after construction.
 */
public final class FragmentCompletePreauthBinding implements ViewBinding {
  /**
   * Holds the view passed to bind, cast to ConstraintLayout, and getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnClearCustomAmount;

  @NonNull
  public final SwitchCompat completeAllSwitch;

  /**
   * Typed as the custom edit-text class, so the view found under this id must be that class or a
   * subclass, or the lookup assignment fails with a ClassCastException.
   */
  @NonNull
  public final PreventCursorPositionEditText customAmountEditText;

  @NonNull
  public final TextView customAmountLabel;

  /**
   * A ConstraintLayout Group, looked up like any other view; changes to its visibility or
   * elevation carry over to the views it references.
   */
  @NonNull
  public final Group customAmountRow;

  @NonNull
  public final Button customComplete;

  @NonNull
  public final Button itemizedComplete;

  @NonNull
  public final TextView lblPreAuthCustomNotIncludeCDTaxTip;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final TextView preauthAmountTextView;

  @NonNull
  public final LinearLayout preauthItemsContainer;

  @NonNull
  public final TextView preauthLimitAmount;

  @NonNull
  public final LinearLayout preauthModePicker;

  /**
   * Kept as plain View, so only View methods such as click listeners and visibility are reachable
   * through this field.
   */
  @NonNull
  public final View submitButton;

  @NonNull
  public final TextView submitTextView;

  @NonNull
  public final MaterialToolbar toolbar;

  private FragmentCompletePreauthBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnClearCustomAmount, @NonNull SwitchCompat completeAllSwitch,
      @NonNull PreventCursorPositionEditText customAmountEditText,
      @NonNull TextView customAmountLabel, @NonNull Group customAmountRow,
      @NonNull Button customComplete, @NonNull Button itemizedComplete,
      @NonNull TextView lblPreAuthCustomNotIncludeCDTaxTip,
      @NonNull NestedScrollView nestedScrollView, @NonNull TextView preauthAmountTextView,
      @NonNull LinearLayout preauthItemsContainer, @NonNull TextView preauthLimitAmount,
      @NonNull LinearLayout preauthModePicker, @NonNull View submitButton,
      @NonNull TextView submitTextView, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.btnClearCustomAmount = btnClearCustomAmount;
    this.completeAllSwitch = completeAllSwitch;
    this.customAmountEditText = customAmountEditText;
    this.customAmountLabel = customAmountLabel;
    this.customAmountRow = customAmountRow;
    this.customComplete = customComplete;
    this.itemizedComplete = itemizedComplete;
    this.lblPreAuthCustomNotIncludeCDTaxTip = lblPreAuthCustomNotIncludeCDTaxTip;
    this.nestedScrollView = nestedScrollView;
    this.preauthAmountTextView = preauthAmountTextView;
    this.preauthItemsContainer = preauthItemsContainer;
    this.preauthLimitAmount = preauthLimitAmount;
    this.preauthModePicker = preauthModePicker;
    this.submitButton = submitButton;
    this.submitTextView = submitTextView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCompletePreauthBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so no parent layout params apply and the root is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCompletePreauthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the code below, while passing the parent still lets the inflater size
    // the root's layout params for it.
    View root = inflater.inflate(R.layout.fragment_complete_preauth, parent, false);
    // Requires a non-null parent when attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCompletePreauthBinding bind(@NonNull View rootView) {
    // id holds the view currently looked up, so a missing one can be reported by name.
    int id;
    // There are no nested bindings here, so each step is a single lookup: set id, find, break on
    // null. Reaching the return means all 16 views exist, and a break skips straight to the error
    // path with id still naming the missing view.
    missingId: {
      id = R.id.btnClearCustomAmount;
      ImageView btnClearCustomAmount = ViewBindings.findChildViewById(rootView, id);
      if (btnClearCustomAmount == null) {
        break missingId;
      }

      id = R.id.completeAllSwitch;
      SwitchCompat completeAllSwitch = ViewBindings.findChildViewById(rootView, id);
      if (completeAllSwitch == null) {
        break missingId;
      }

      id = R.id.customAmountEditText;
      PreventCursorPositionEditText customAmountEditText = ViewBindings.findChildViewById(rootView, id);
      if (customAmountEditText == null) {
        break missingId;
      }

      id = R.id.customAmountLabel;
      TextView customAmountLabel = ViewBindings.findChildViewById(rootView, id);
      if (customAmountLabel == null) {
        break missingId;
      }

      id = R.id.customAmountRow;
      Group customAmountRow = ViewBindings.findChildViewById(rootView, id);
      if (customAmountRow == null) {
        break missingId;
      }

      id = R.id.customComplete;
      Button customComplete = ViewBindings.findChildViewById(rootView, id);
      if (customComplete == null) {
        break missingId;
      }

      id = R.id.itemizedComplete;
      Button itemizedComplete = ViewBindings.findChildViewById(rootView, id);
      if (itemizedComplete == null) {
        break missingId;
      }

      id = R.id.lblPreAuthCustomNotIncludeCDTaxTip;
      TextView lblPreAuthCustomNotIncludeCDTaxTip = ViewBindings.findChildViewById(rootView, id);
      if (lblPreAuthCustomNotIncludeCDTaxTip == null) {
        break missingId;
      }

      id = R.id.nestedScrollView;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.preauthAmountTextView;
      TextView preauthAmountTextView = ViewBindings.findChildViewById(rootView, id);
      if (preauthAmountTextView == null) {
        break missingId;
      }

      id = R.id.preauthItemsContainer;
      LinearLayout preauthItemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (preauthItemsContainer == null) {
        break missingId;
      }

      id = R.id.preauthLimitAmount;
      TextView preauthLimitAmount = ViewBindings.findChildViewById(rootView, id);
      if (preauthLimitAmount == null) {
        break missingId;
      }

      id = R.id.preauthModePicker;
      LinearLayout preauthModePicker = ViewBindings.findChildViewById(rootView, id);
      if (preauthModePicker == null) {
        break missingId;
      }

      id = R.id.submitButton;
      View submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.submitTextView;
      TextView submitTextView = ViewBindings.findChildViewById(rootView, id);
      if (submitTextView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Throws a ClassCastException if the root passed in is not a ConstraintLayout, even though
      // every child was found.
      return new FragmentCompletePreauthBinding((ConstraintLayout) rootView, btnClearCustomAmount,
          completeAllSwitch, customAmountEditText, customAmountLabel, customAmountRow,
          customComplete, itemizedComplete, lblPreAuthCustomNotIncludeCDTaxTip, nestedScrollView,
          preauthAmountTextView, preauthItemsContainer, preauthLimitAmount, preauthModePicker,
          submitButton, submitTextView, toolbar);
    }
    // Turns the numeric id into its package:id/entry name, so a missing submitButton yields a
    // message ending in ":id/submitButton".
    String missingId = rootView.getResources().getResourceName(id);
    // Uses NullPointerException as the failure type, matching the cart binding, so callers handle
    // both screens the same way.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
