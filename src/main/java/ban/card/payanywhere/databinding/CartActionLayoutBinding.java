/*
 * Binds the cart_action_layout ConstraintLayout, which holds cash, clear, tax and service-fee
 * controls, to fourteen typed fields. Inflate builds the tree and passes it to bind. Bind looks up
 * each child by id in a fixed order. The first lookup that returns null ends the search and
 * becomes a NullPointerException naming that id. The public fields then give direct access to the
 * icons, labels, the two SwitchCompat toggles and the three Group helpers.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class CartActionLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cashIcon;

  @NonNull
  public final TextView cashLabel;

  /**
   * A ConstraintLayout Group: setting its visibility applies to every view it references in the
   * layout, so the clear controls can be shown or hidden with one call.
   */
  @NonNull
  public final Group clearGroup;

  @NonNull
  public final ImageView clearIcon;

  @NonNull
  public final TextView clearLabel;

  /**
   * Typed as a plain View, so only View methods such as setting a click listener are available
   * without a cast.
   */
  @NonNull
  public final View clearView;

  /**
   * Groups the service-fee views the same way clearGroup groups the clear views.
   */
  @NonNull
  public final Group serviceFeeGroup;

  /**
   * The switch's checked state can be read or set directly through this field.
   */
  @NonNull
  public final SwitchCompat serviceFeeSwitch;

  @NonNull
  public final View serviceFeeView;

  /**
   * Groups the tax views so the tax section can be shown or hidden as one.
   */
  @NonNull
  public final Group taxGroup;

  @NonNull
  public final ImageView taxIcon;

  @NonNull
  public final TextView taxLabel;

  @NonNull
  public final SwitchCompat taxSwitch;

  @NonNull
  public final View taxView;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found.
   */
  private CartActionLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView cashIcon,
      @NonNull TextView cashLabel, @NonNull Group clearGroup, @NonNull ImageView clearIcon,
      @NonNull TextView clearLabel, @NonNull View clearView, @NonNull Group serviceFeeGroup,
      @NonNull SwitchCompat serviceFeeSwitch, @NonNull View serviceFeeView,
      @NonNull Group taxGroup, @NonNull ImageView taxIcon, @NonNull TextView taxLabel,
      @NonNull SwitchCompat taxSwitch, @NonNull View taxView) {
    this.rootView = rootView;
    this.cashIcon = cashIcon;
    this.cashLabel = cashLabel;
    this.clearGroup = clearGroup;
    this.clearIcon = clearIcon;
    this.clearLabel = clearLabel;
    this.clearView = clearView;
    this.serviceFeeGroup = serviceFeeGroup;
    this.serviceFeeSwitch = serviceFeeSwitch;
    this.serviceFeeView = serviceFeeView;
    this.taxGroup = taxGroup;
    this.taxIcon = taxIcon;
    this.taxLabel = taxLabel;
    this.taxSwitch = taxSwitch;
    this.taxView = taxView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CartActionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CartActionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so the inflater returns the layout root itself. Attaching is
    // then done by addView, and the bound view is the one placed in parent.
    View root = inflater.inflate(R.layout.cart_action_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CartActionLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in alphabetical order of field name. Since id is reassigned just before each
    // lookup, a break always leaves id pointing at the view that was not found.
    missingId: {
      id = R.id.cashIcon;
      ImageView cashIcon = ViewBindings.findChildViewById(rootView, id);
      if (cashIcon == null) {
        break missingId;
      }

      id = R.id.cashLabel;
      TextView cashLabel = ViewBindings.findChildViewById(rootView, id);
      if (cashLabel == null) {
        break missingId;
      }

      id = R.id.clearGroup;
      Group clearGroup = ViewBindings.findChildViewById(rootView, id);
      if (clearGroup == null) {
        break missingId;
      }

      id = R.id.clearIcon;
      ImageView clearIcon = ViewBindings.findChildViewById(rootView, id);
      if (clearIcon == null) {
        break missingId;
      }

      id = R.id.clearLabel;
      TextView clearLabel = ViewBindings.findChildViewById(rootView, id);
      if (clearLabel == null) {
        break missingId;
      }

      id = R.id.clearView;
      View clearView = ViewBindings.findChildViewById(rootView, id);
      if (clearView == null) {
        break missingId;
      }

      id = R.id.serviceFeeGroup;
      Group serviceFeeGroup = ViewBindings.findChildViewById(rootView, id);
      if (serviceFeeGroup == null) {
        break missingId;
      }

      id = R.id.serviceFeeSwitch;
      SwitchCompat serviceFeeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (serviceFeeSwitch == null) {
        break missingId;
      }

      id = R.id.serviceFeeView;
      View serviceFeeView = ViewBindings.findChildViewById(rootView, id);
      if (serviceFeeView == null) {
        break missingId;
      }

      id = R.id.taxGroup;
      Group taxGroup = ViewBindings.findChildViewById(rootView, id);
      if (taxGroup == null) {
        break missingId;
      }

      id = R.id.taxIcon;
      ImageView taxIcon = ViewBindings.findChildViewById(rootView, id);
      if (taxIcon == null) {
        break missingId;
      }

      id = R.id.taxLabel;
      TextView taxLabel = ViewBindings.findChildViewById(rootView, id);
      if (taxLabel == null) {
        break missingId;
      }

      id = R.id.taxSwitch;
      SwitchCompat taxSwitch = ViewBindings.findChildViewById(rootView, id);
      if (taxSwitch == null) {
        break missingId;
      }

      id = R.id.taxView;
      View taxView = ViewBindings.findChildViewById(rootView, id);
      if (taxView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout; a layout whose root is another type fails here with
      // ClassCastException after all fourteen lookups succeed.
      return new CartActionLayoutBinding((ConstraintLayout) rootView, cashIcon, cashLabel,
          clearGroup, clearIcon, clearLabel, clearView, serviceFeeGroup, serviceFeeSwitch,
          serviceFeeView, taxGroup, taxIcon, taxLabel, taxSwitch, taxView);
    }
    // Only the first failure is reported. If both clearIcon and taxLabel are absent, the message
    // names R.id.clearIcon, because the search never reaches the tax views.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
