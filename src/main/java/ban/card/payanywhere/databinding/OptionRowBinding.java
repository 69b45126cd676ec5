/*
 * Binds one option row to typed fields: a remove icon inside a RelativeLayout, a name field, a
 * value field of type PreventCursorPositionEditText, and a label. Both inflate overloads build
 * R.layout.option_row and pass its root to bind. bind searches for each of the five children in a
 * fixed order and throws with the resource name of the first one absent. The root must be a
 * LinearLayout.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.jalrorex.paengine.view.PreventCursorPositionEditText;

public final class OptionRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnOptionRemove;

  @NonNull
  public final RelativeLayout buttonOptionRemoveContainer;

  @NonNull
  public final EditText optionNameEditText;

  /**
   * Declared as PreventCursorPositionEditText rather than EditText, so callers reach its own
   * members directly. Because the lookup is generic, a view of another type under this id fails
   * with ClassCastException at the assignment in bind.
   */
  @NonNull
  public final PreventCursorPositionEditText optionValueEditText;

  @NonNull
  public final TextView textViewOptionName;

  private OptionRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnOptionRemove,
      @NonNull RelativeLayout buttonOptionRemoveContainer, @NonNull EditText optionNameEditText,
      @NonNull PreventCursorPositionEditText optionValueEditText,
      @NonNull TextView textViewOptionName) {
    this.rootView = rootView;
    this.btnOptionRemove = btnOptionRemove;
    this.buttonOptionRemoveContainer = buttonOptionRemoveContainer;
    this.optionNameEditText = optionNameEditText;
    this.optionValueEditText = optionValueEditText;
    this.textViewOptionName = textViewOptionName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OptionRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OptionRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params; attaching is separate so the returned view is always
    // the option row root. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.option_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OptionRowBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    // Setting id before each search keeps it naming the view being sought. If optionNameEditText
    // is missing, the break happens with id equal to R.id.optionNameEditText, and the last two
    // views are not searched.
    missingId: {
      id = R.id.btnOptionRemove;
      ImageView btnOptionRemove = ViewBindings.findChildViewById(rootView, id);
      if (btnOptionRemove == null) {
        break missingId;
      }

      id = R.id.buttonOptionRemoveContainer;
      RelativeLayout buttonOptionRemoveContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonOptionRemoveContainer == null) {
        break missingId;
      }

      id = R.id.optionNameEditText;
      EditText optionNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (optionNameEditText == null) {
        break missingId;
      }

      id = R.id.optionValueEditText;
      PreventCursorPositionEditText optionValueEditText = ViewBindings.findChildViewById(rootView, id);
      if (optionValueEditText == null) {
        break missingId;
      }

      id = R.id.textViewOptionName;
      TextView textViewOptionName = ViewBindings.findChildViewById(rootView, id);
      if (textViewOptionName == null) {
        break missingId;
      }

      // The final cast requires the row root to be a LinearLayout; otherwise ClassCastException
      // follows after all five lookups succeed.
      return new OptionRowBinding((LinearLayout) rootView, btnOptionRemove,
          buttonOptionRemoveContainer, optionNameEditText, optionValueEditText, textViewOptionName);
    }
    // getResourceName turns the id into package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
