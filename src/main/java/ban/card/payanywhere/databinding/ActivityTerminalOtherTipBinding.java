/*
 * Binds the views of the other tip layout: an add button, a toggle image, a tip amount text, a
 * toolbar and an included soft keypad wrapped in its own binding. inflate creates the layout and
 * passes its root to bind, which requires every view. If one is not found, bind throws an
 * exception naming the first missing one in lookup order.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.panywhere.presentation.databinding.SoftKeypadBinding;

public final class ActivityTerminalOtherTipBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonAdd;

  @NonNull
  public final ImageView dollarPercentToggle;

  /**
   * Binding for the included layout found under R.id.include; its bind checks that layout's own
   * children.
   */
  @NonNull
  public final SoftKeypadBinding include;

  @NonNull
  public final ConstraintLayout relativeLayout;

  @NonNull
  public final TextView tipAmount;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityTerminalOtherTipBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonAdd, @NonNull ImageView dollarPercentToggle,
      @NonNull SoftKeypadBinding include, @NonNull ConstraintLayout relativeLayout,
      @NonNull TextView tipAmount, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.buttonAdd = buttonAdd;
    this.dollarPercentToggle = dollarPercentToggle;
    this.include = include;
    this.relativeLayout = relativeLayout;
    this.tipAmount = tipAmount;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTerminalOtherTipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTerminalOtherTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; a true attachToParent adds the root by hand and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_terminal_other_tip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTerminalOtherTipBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so a break leaves it holding the ID that was missing.
    missingId: {
      id = R.id.buttonAdd;
      Button buttonAdd = ViewBindings.findChildViewById(rootView, id);
      if (buttonAdd == null) {
        break missingId;
      }

      id = R.id.dollarPercentToggle;
      ImageView dollarPercentToggle = ViewBindings.findChildViewById(rootView, id);
      if (dollarPercentToggle == null) {
        break missingId;
      }

      // The included view must be found before SoftKeypadBinding.bind runs, so its absence is
      // reported under R.id.include rather than failing inside the nested binding.
      id = R.id.include;
      View include = ViewBindings.findChildViewById(rootView, id);
      if (include == null) {
        break missingId;
      }
      SoftKeypadBinding binding_include = SoftKeypadBinding.bind(include);

      id = R.id.relativeLayout;
      ConstraintLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.tipAmount;
      TextView tipAmount = ViewBindings.findChildViewById(rootView, id);
      if (tipAmount == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout, or a ClassCastException is
      // thrown.
      return new ActivityTerminalOtherTipBinding((ConstraintLayout) rootView, buttonAdd,
          dollarPercentToggle, binding_include, relativeLayout, tipAmount, toolbar);
    }
    // getResourceName gives the full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
