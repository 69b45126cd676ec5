/*
 * Binds the amount_type_toggle layout, a LinearLayout holding buttonDollar and buttonPercent, as a
 * two-field holder. bind finds both buttons by id and throws naming the first one that is absent.
 * The class keeps no selection state and sets no listeners.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class AmountTypeToggleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonDollar;

  @NonNull
  public final Button buttonPercent;

  private AmountTypeToggleBinding(@NonNull LinearLayout rootView, @NonNull Button buttonDollar,
      @NonNull Button buttonPercent) {
    this.rootView = rootView;
    this.buttonDollar = buttonDollar;
    this.buttonPercent = buttonPercent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AmountTypeToggleBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root's XML layout parameters are dropped; pass a parent through the other
    // overload to keep them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AmountTypeToggleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing a parent with attachToParent false lets the caller add the view later while still
    // getting layout parameters generated for that parent.
    View root = inflater.inflate(R.layout.amount_type_toggle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AmountTypeToggleBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and is reported by its id below.
    int id;
    // buttonDollar is checked first, so if both buttons are missing the exception names
    // buttonDollar.
    missingId: {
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

      return new AmountTypeToggleBinding((LinearLayout) rootView, buttonDollar, buttonPercent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
