/*
 * Wraps the inflated pin_screen layout in an object that holds typed references to its
 * LinearLayout root, twelve child views and one nested CustomNumberPadBinding. Both inflate
 * overloads end in bind. Only bind calls the private constructor, so every instance has all its
 * fields looked up and non-null. bind checks each required id in a fixed order and throws on the
 * first one that is absent, naming it by its resource name. Callers get the view tree from getRoot
 * and reach the children through the public final fields.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class PinScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final Button logOutButton;

  /**
   * Holds the CustomNumberPadBinding built from the num_pad view, not the view itself.
   */
  @NonNull
  public final CustomNumberPadBinding numPad;

  @NonNull
  public final TextView pinClear;

  @NonNull
  public final ImageView pinEntry1;

  @NonNull
  public final ImageView pinEntry2;

  @NonNull
  public final ImageView pinEntry3;

  @NonNull
  public final ImageView pinEntry4;

  @NonNull
  public final TextView pinEntryInstructions;

  @NonNull
  public final TextView pinInstructions;

  @NonNull
  public final LinearLayout pinwrapper;

  @NonNull
  public final Button skipSetupButton;

  @NonNull
  public final LinearLayout titleLayout;

  private PinScreenBinding(@NonNull LinearLayout rootView, @NonNull ImageView back,
      @NonNull Button logOutButton, @NonNull CustomNumberPadBinding numPad,
      @NonNull TextView pinClear, @NonNull ImageView pinEntry1, @NonNull ImageView pinEntry2,
      @NonNull ImageView pinEntry3, @NonNull ImageView pinEntry4,
      @NonNull TextView pinEntryInstructions, @NonNull TextView pinInstructions,
      @NonNull LinearLayout pinwrapper, @NonNull Button skipSetupButton,
      @NonNull LinearLayout titleLayout) {
    this.rootView = rootView;
    this.back = back;
    this.logOutButton = logOutButton;
    this.numPad = numPad;
    this.pinClear = pinClear;
    this.pinEntry1 = pinEntry1;
    this.pinEntry2 = pinEntry2;
    this.pinEntry3 = pinEntry3;
    this.pinEntry4 = pinEntry4;
    this.pinEntryInstructions = pinEntryInstructions;
    this.pinInstructions = pinInstructions;
    this.pinwrapper = pinwrapper;
    this.skipSetupButton = skipSetupButton;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PinScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attaching, so no parent generates layout params for the inflated
    // root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PinScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false, so the returned view is the layout's own root,
    // which bind needs; a given parent still supplies layout params for it.
    View root = inflater.inflate(R.layout.pin_screen, parent, false);
    // When attachToParent is true, parent must be non-null, because the root is then appended to
    // it by hand with addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PinScreenBinding bind(@NonNull View rootView) {
    // id is set before each lookup so that, if the block is left early, it holds the id of the
    // view that was not found.
    int id;
    // Each failed lookup breaks out of this labeled block and skips the return, so only a layout
    // that has every view reaches the constructor.
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.logOutButton;
      Button logOutButton = ViewBindings.findChildViewById(rootView, id);
      if (logOutButton == null) {
        break missingId;
      }

      // num_pad is fetched as a plain View and must be present before it is passed to
      // CustomNumberPadBinding.bind.
      id = R.id.num_pad;
      View numPad = ViewBindings.findChildViewById(rootView, id);
      if (numPad == null) {
        break missingId;
      }
      CustomNumberPadBinding binding_numPad = CustomNumberPadBinding.bind(numPad);

      id = R.id.pinClear;
      TextView pinClear = ViewBindings.findChildViewById(rootView, id);
      if (pinClear == null) {
        break missingId;
      }

      id = R.id.pin_entry1;
      ImageView pinEntry1 = ViewBindings.findChildViewById(rootView, id);
      if (pinEntry1 == null) {
        break missingId;
      }

      id = R.id.pin_entry2;
      ImageView pinEntry2 = ViewBindings.findChildViewById(rootView, id);
      if (pinEntry2 == null) {
        break missingId;
      }

      id = R.id.pin_entry3;
      ImageView pinEntry3 = ViewBindings.findChildViewById(rootView, id);
      if (pinEntry3 == null) {
        break missingId;
      }

      id = R.id.pin_entry4;
      ImageView pinEntry4 = ViewBindings.findChildViewById(rootView, id);
      if (pinEntry4 == null) {
        break missingId;
      }

      id = R.id.pin_entry_instructions;
      TextView pinEntryInstructions = ViewBindings.findChildViewById(rootView, id);
      if (pinEntryInstructions == null) {
        break missingId;
      }

      id = R.id.pinInstructions;
      TextView pinInstructions = ViewBindings.findChildViewById(rootView, id);
      if (pinInstructions == null) {
        break missingId;
      }

      id = R.id.pinwrapper;
      LinearLayout pinwrapper = ViewBindings.findChildViewById(rootView, id);
      if (pinwrapper == null) {
        break missingId;
      }

      id = R.id.skipSetupButton;
      Button skipSetupButton = ViewBindings.findChildViewById(rootView, id);
      if (skipSetupButton == null) {
        break missingId;
      }

      id = R.id.titleLayout;
      LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      // The unchecked cast means a root that is not a LinearLayout throws ClassCastException here,
      // after all the children were found.
      return new PinScreenBinding((LinearLayout) rootView, back, logOutButton, binding_numPad,
          pinClear, pinEntry1, pinEntry2, pinEntry3, pinEntry4, pinEntryInstructions,
          pinInstructions, pinwrapper, skipSetupButton, titleLayout);
    }
    // getResourceName turns the int id into its package:type/entry form, so the message names the
    // missing view instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
