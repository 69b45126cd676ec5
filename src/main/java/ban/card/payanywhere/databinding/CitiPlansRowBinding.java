/*
 * Binds a plan-row layout, a LinearLayout root with a RadioButton plus a title TextView and a
 * details TextView, to typed fields. Inflate builds the row and passes it to bind. Bind looks up
 * the three children by id and throws a NullPointerException naming the first one missing.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class CitiPlansRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView planDetailsTV;

  /**
   * The row's selector; its checked state is read and set through this field.
   */
  @NonNull
  public final RadioButton planRB;

  @NonNull
  public final TextView planTitleTV;

  /**
   * Private, so rows come only from bind, after all three children have been found.
   */
  private CitiPlansRowBinding(@NonNull LinearLayout rootView, @NonNull TextView planDetailsTV,
      @NonNull RadioButton planRB, @NonNull TextView planTitleTV) {
    this.rootView = rootView;
    this.planDetailsTV = planDetailsTV;
    this.planRB = planRB;
    this.planTitleTV = planTitleTV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CitiPlansRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CitiPlansRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflater returns the row root itself. When attaching is requested,
    // the row is added to parent afterwards, and that same row is bound.
    View root = inflater.inflate(R.layout.citi_plans_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CitiPlansRowBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so a break leaves id naming the view that was not found.
    missingId: {
      id = R.id.planDetailsTV;
      TextView planDetailsTV = ViewBindings.findChildViewById(rootView, id);
      if (planDetailsTV == null) {
        break missingId;
      }

      id = R.id.planRB;
      RadioButton planRB = ViewBindings.findChildViewById(rootView, id);
      if (planRB == null) {
        break missingId;
      }

      id = R.id.planTitleTV;
      TextView planTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (planTitleTV == null) {
        break missingId;
      }

      // The cast requires the row root to be a LinearLayout; another root type throws
      // ClassCastException here.
      return new CitiPlansRowBinding((LinearLayout) rootView, planDetailsTV, planRB, planTitleTV);
    }
    // For example, a row with no RadioButton produces a message ending in the resource name of
    // R.id.planRB, and the title lookup is never tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
