/*
 * Binds a row layout whose linear root holds a tip amount input field of a custom edit text type
 * and two text views named for transaction info and total. inflate loads the layout and passes it
 * to bind, which looks up the three views by id in order. It fails with a NullPointerException
 * naming the first absent id, and otherwise returns an object that keeps those references in
 * public final fields.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.jalrorex.paengine.view.PreventCursorPositionEditText;

public final class FinalizeTipsTransRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound with its custom edit text type, so a plain edit text under this id would fail the
   * assignment in bind with ClassCastException.
   */
  @NonNull
  public final PreventCursorPositionEditText tipAmountET;

  @NonNull
  public final TextView transInfoTV;

  @NonNull
  public final TextView transTotalTV;

  private FinalizeTipsTransRowBinding(@NonNull LinearLayout rootView,
      @NonNull PreventCursorPositionEditText tipAmountET, @NonNull TextView transInfoTV,
      @NonNull TextView transTotalTV) {
    this.rootView = rootView;
    this.tipAmountET = tipAmountET;
    this.transInfoTV = transInfoTV;
    this.transTotalTV = transTotalTV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FinalizeTipsTransRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FinalizeTipsTransRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params from the root's XML while attachToRoot stays false; if
    // attachToParent is true the parent must be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.finalize_tips_trans_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FinalizeTipsTransRowBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the exception.
    int id;
    missingId: {
      // If tipAmountET and transTotalTV were both absent, only tipAmountET would be named, because
      // the block exits at the first null.
      id = R.id.tipAmountET;
      PreventCursorPositionEditText tipAmountET = ViewBindings.findChildViewById(rootView, id);
      if (tipAmountET == null) {
        break missingId;
      }

      id = R.id.transInfoTV;
      TextView transInfoTV = ViewBindings.findChildViewById(rootView, id);
      if (transInfoTV == null) {
        break missingId;
      }

      id = R.id.transTotalTV;
      TextView transTotalTV = ViewBindings.findChildViewById(rootView, id);
      if (transTotalTV == null) {
        break missingId;
      }

      // The root passed to bind must be a LinearLayout; the cast is reached only after all three
      // lookups succeed.
      return new FinalizeTipsTransRowBinding((LinearLayout) rootView, tipAmountET, transInfoTV,
          transTotalTV);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
