/*
 * Binds the activity_add_notes layout, with its note EditText, save TextView, title RelativeLayout
 * and toolbar, to typed final fields. inflate creates the tree and delegates to bind, which
 * resolves each child by id in order and either returns a complete binding or throws naming the
 * first absent view. getRoot returns the LinearLayout that the caller sets as content.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;

public final class ActivityAddNotesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText noteET;

  @NonNull
  public final TextView saveTV;

  @NonNull
  public final RelativeLayout titleRL;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityAddNotesBinding(@NonNull LinearLayout rootView, @NonNull EditText noteET,
      @NonNull TextView saveTV, @NonNull RelativeLayout titleRL,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.noteET = noteET;
    this.saveTV = saveTV;
    this.titleRL = titleRL;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddNotesBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddNotesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater. The root is added manually afterward, so
    // bind runs on the same tree whether or not it is attached. A null parent with attachToParent
    // true throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_add_notes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddNotesBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // Each assignment to id precedes its lookup, so after a break id identifies exactly the view
    // that was not found.
    missingId: {
      id = R.id.noteET;
      EditText noteET = ViewBindings.findChildViewById(rootView, id);
      if (noteET == null) {
        break missingId;
      }

      id = R.id.saveTV;
      TextView saveTV = ViewBindings.findChildViewById(rootView, id);
      if (saveTV == null) {
        break missingId;
      }

      id = R.id.titleRL;
      RelativeLayout titleRL = ViewBindings.findChildViewById(rootView, id);
      if (titleRL == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Only reached when all four lookups succeed. The root itself must be a LinearLayout, or the
      // cast throws.
      return new ActivityAddNotesBinding((LinearLayout) rootView, noteET, saveTV, titleRL, toolbar);
    }
    // The numeric id is converted to its resource name so the NullPointerException message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
