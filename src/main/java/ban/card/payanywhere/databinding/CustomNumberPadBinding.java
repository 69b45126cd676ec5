/*
 * Wraps the number pad layout, whose table root holds ten digit buttons, a period button and a
 * delete image button, and exposes each key as a typed public field. Both inflate overloads load
 * that layout and pass it to bind, which looks up all twelve keys by id in a fixed order. The
 * object is built only when every key is found, and the first absent id becomes a
 * NullPointerException that carries that id's resource name.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

/**
 * An instance holds only the references found during bind, and none of them change after
 * construction, so one binding stays tied to the single view tree it was made from.
 */
public final class CustomNumberPadBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, which narrows the ViewBinding return type to
   * TableLayout so callers can use table methods without a cast.
   */
  @NonNull
  private final TableLayout rootView;

  @NonNull
  public final Button pin0;

  @NonNull
  public final Button pin1;

  @NonNull
  public final Button pin2;

  @NonNull
  public final Button pin3;

  @NonNull
  public final Button pin4;

  @NonNull
  public final Button pin5;

  @NonNull
  public final Button pin6;

  @NonNull
  public final Button pin7;

  @NonNull
  public final Button pin8;

  @NonNull
  public final Button pin9;

  /**
   * The only ImageButton among the keys: bind assigns the lookup to an ImageButton variable, so a
   * layout that gave this id to a plain Button would fail there with ClassCastException.
   */
  @NonNull
  public final ImageButton pinDelete;

  @NonNull
  public final Button pinPeriod;

  /**
   * Private, so bind is the only way to get an instance, and its null checks mean every field is
   * set.
   */
  private CustomNumberPadBinding(@NonNull TableLayout rootView, @NonNull Button pin0,
      @NonNull Button pin1, @NonNull Button pin2, @NonNull Button pin3, @NonNull Button pin4,
      @NonNull Button pin5, @NonNull Button pin6, @NonNull Button pin7, @NonNull Button pin8,
      @NonNull Button pin9, @NonNull ImageButton pinDelete, @NonNull Button pinPeriod) {
    this.rootView = rootView;
    this.pin0 = pin0;
    this.pin1 = pin1;
    this.pin2 = pin2;
    this.pin3 = pin3;
    this.pin4 = pin4;
    this.pin5 = pin5;
    this.pin6 = pin6;
    this.pin7 = pin7;
    this.pin8 = pin8;
    this.pin9 = pin9;
    this.pinDelete = pinDelete;
    this.pinPeriod = pinPeriod;
  }

  @Override
  @NonNull
  public TableLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomNumberPadBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to turn the root's XML layout attributes into
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomNumberPadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is still passed so the root gets layout params from its XML attributes, while
    // attachToRoot stays false so the check below decides alone whether the view is added.
    View root = inflater.inflate(R.layout.custom_number_pad, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires rootView to be this layout's TableLayout root, because the cast happens only after
   * all twelve lookups succeed. For example, if pin_5 is absent, pin_0 to pin_4 are found, id is
   * left at R.id.pin_5, the block exits, and the exception message ends with pin_5's resource
   * name.
   */
  @NonNull
  public static CustomNumberPadBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the exception.
    int id;
    missingId: {
      id = R.id.pin_0;
      Button pin0 = ViewBindings.findChildViewById(rootView, id);
      if (pin0 == null) {
        break missingId;
      }

      id = R.id.pin_1;
      Button pin1 = ViewBindings.findChildViewById(rootView, id);
      if (pin1 == null) {
        break missingId;
      }

      id = R.id.pin_2;
      Button pin2 = ViewBindings.findChildViewById(rootView, id);
      if (pin2 == null) {
        break missingId;
      }

      id = R.id.pin_3;
      Button pin3 = ViewBindings.findChildViewById(rootView, id);
      if (pin3 == null) {
        break missingId;
      }

      id = R.id.pin_4;
      Button pin4 = ViewBindings.findChildViewById(rootView, id);
      if (pin4 == null) {
        break missingId;
      }

      id = R.id.pin_5;
      Button pin5 = ViewBindings.findChildViewById(rootView, id);
      if (pin5 == null) {
        break missingId;
      }

      id = R.id.pin_6;
      Button pin6 = ViewBindings.findChildViewById(rootView, id);
      if (pin6 == null) {
        break missingId;
      }

      id = R.id.pin_7;
      Button pin7 = ViewBindings.findChildViewById(rootView, id);
      if (pin7 == null) {
        break missingId;
      }

      id = R.id.pin_8;
      Button pin8 = ViewBindings.findChildViewById(rootView, id);
      if (pin8 == null) {
        break missingId;
      }

      id = R.id.pin_9;
      Button pin9 = ViewBindings.findChildViewById(rootView, id);
      if (pin9 == null) {
        break missingId;
      }

      id = R.id.pin_delete;
      ImageButton pinDelete = ViewBindings.findChildViewById(rootView, id);
      if (pinDelete == null) {
        break missingId;
      }

      id = R.id.pin_period;
      Button pinPeriod = ViewBindings.findChildViewById(rootView, id);
      if (pinPeriod == null) {
        break missingId;
      }

      return new CustomNumberPadBinding((TableLayout) rootView, pin0, pin1, pin2, pin3, pin4, pin5,
          pin6, pin7, pin8, pin9, pinDelete, pinPeriod);
    }
    // getResourceName turns the id recorded just before the failed lookup into its full package,
    // type and entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
