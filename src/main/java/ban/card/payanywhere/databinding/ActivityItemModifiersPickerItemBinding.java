/*
 * Connects the activity_item_modifiers_picker_item layout, rooted in a LinearLayout, to its name
 * text and check-mark image. inflate creates the view tree and passes the root to bind. bind finds
 * both views by id and constructs the binding only when both exist. Callers that hold an existing
 * root can call bind on it directly.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class ActivityItemModifiersPickerItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView fieldNameTextView;

  @NonNull
  public final ImageView imageViewCheckMarkPosition;

  /**
   * Private; bind is the only path to an instance, after both views have been found.
   */
  private ActivityItemModifiersPickerItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView fieldNameTextView, @NonNull ImageView imageViewCheckMarkPosition) {
    this.rootView = rootView;
    this.fieldNameTextView = fieldNameTextView;
    this.imageViewCheckMarkPosition = imageViewCheckMarkPosition;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityItemModifiersPickerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityItemModifiersPickerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate's return value equal to this layout's root; the parent only
    // contributes layout parameters.
    View root = inflater.inflate(R.layout.activity_item_modifiers_picker_item, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityItemModifiersPickerItemBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.fieldNameTextView;
      TextView fieldNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (fieldNameTextView == null) {
        break missingId;
      }

      id = R.id.imageViewCheckMarkPosition;
      // Checked after fieldNameTextView, so when both are missing only fieldNameTextView is named.
      ImageView imageViewCheckMarkPosition = ViewBindings.findChildViewById(rootView, id);
      if (imageViewCheckMarkPosition == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed; otherwise ClassCastException is
      // thrown.
      return new ActivityItemModifiersPickerItemBinding((LinearLayout) rootView, fieldNameTextView,
          imageViewCheckMarkPosition);
    }
    // id keeps the failed lookup's value when control breaks out, giving a message such as Missing
    // required view with ID: package:id/imageViewCheckMarkPosition.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
