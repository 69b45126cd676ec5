/*
 * Gives typed access to the four views of the sold_by_dialog layout, whose root is a
 * ConstraintLayout: a title, a Spinner and two Buttons. The inflate overloads inflate the layout
 * and pass its root to bind. bind resolves the four ids in order and throws a NullPointerException
 * naming the first one it cannot find.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class SoldByDialogBinding implements ViewBinding {
  /**
   * Set by casting the view passed to bind, so that view must be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final Button saveSoldByButton;

  @NonNull
  public final Spinner soldBySpinner;

  private SoldByDialogBinding(@NonNull ConstraintLayout rootView, @NonNull Button cancelButton,
      @NonNull TextView dialogTitle, @NonNull Button saveSoldByButton,
      @NonNull Spinner soldBySpinner) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.dialogTitle = dialogTitle;
    this.saveSoldByButton = saveSoldByButton;
    this.soldBySpinner = soldBySpinner;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SoldByDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SoldByDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflated root is returned; attaching, when requested, needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.sold_by_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SoldByDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      // Example: if this view is found but dialog_title is not, id becomes R.id.dialog_title
      // before the break. The message then names dialog_title, and save_sold_by_button and
      // sold_by_spinner are never looked up.
      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.save_sold_by_button;
      Button saveSoldByButton = ViewBindings.findChildViewById(rootView, id);
      if (saveSoldByButton == null) {
        break missingId;
      }

      id = R.id.sold_by_spinner;
      Spinner soldBySpinner = ViewBindings.findChildViewById(rootView, id);
      if (soldBySpinner == null) {
        break missingId;
      }

      return new SoldByDialogBinding((ConstraintLayout) rootView, cancelButton, dialogTitle,
          saveSoldByButton, soldBySpinner);
    }
    // Reached only through a break, so id names the first absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
