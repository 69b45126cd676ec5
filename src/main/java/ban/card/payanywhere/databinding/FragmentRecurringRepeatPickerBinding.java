/*
 * Gives typed access to the seven required child views of the fragment_recurring_repeat_picker
 * layout. inflate creates the view tree and hands its root to bind. bind looks each child up in a
 * fixed order and throws on the first missing one, so only a fully resolved instance is ever
 * constructed. getRoot returns the ConstraintLayout that bind received.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;

public final class FragmentRecurringRepeatPickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final EditText everyFrequencyET;

  @NonNull
  public final TextView everyFrequencyValueTV;

  @NonNull
  public final RelativeLayout everyRL;

  @NonNull
  public final Spinner frequencyDropDown;

  @NonNull
  public final RelativeLayout frequencyRL;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final View view;

  private FragmentRecurringRepeatPickerBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull EditText everyFrequencyET, @NonNull TextView everyFrequencyValueTV,
      @NonNull RelativeLayout everyRL, @NonNull Spinner frequencyDropDown,
      @NonNull RelativeLayout frequencyRL, @NonNull MaterialToolbar toolbar, @NonNull View view) {
    this.rootLayout = rootLayout;
    this.everyFrequencyET = everyFrequencyET;
    this.everyFrequencyValueTV = everyFrequencyValueTV;
    this.everyRL = everyRL;
    this.frequencyDropDown = frequencyDropDown;
    this.frequencyRL = frequencyRL;
    this.toolbar = toolbar;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FragmentRecurringRepeatPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's XML layout parameters are not resolved against any container,
    // and the caller must attach the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecurringRepeatPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of the inflater call so that the returned view is always the layout
    // root that bind expects, never the parent.
    View root = inflater.inflate(R.layout.fragment_recurring_repeat_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecurringRepeatPickerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    // Every failed check breaks out of this block to the throw below. The return inside it runs
    // only when all seven lookups succeed.
    missingId: {
      id = R.id.everyFrequencyET;
      EditText everyFrequencyET = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (everyFrequencyET == null) {
        break missingId;
      }

      id = R.id.everyFrequencyValueTV;
      TextView everyFrequencyValueTV = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (everyFrequencyValueTV == null) {
        break missingId;
      }

      id = R.id.everyRL;
      RelativeLayout everyRL = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (everyRL == null) {
        break missingId;
      }

      id = R.id.frequencyDropDown;
      // If the view with this id is not a Spinner, the cast throws ClassCastException before the
      // null check runs.
      Spinner frequencyDropDown = (Spinner) ViewBindings.findChildViewById(rootView, id);
      if (frequencyDropDown == null) {
        break missingId;
      }

      id = R.id.frequencyRL;
      RelativeLayout frequencyRL = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (frequencyRL == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view;
      // This lookup is uncast, so any view type carrying this id satisfies it.
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      return new FragmentRecurringRepeatPickerBinding((ConstraintLayout) rootView, everyFrequencyET,
          everyFrequencyValueTV, everyRL, frequencyDropDown, frequencyRL, toolbar, view);
    }
    // Example: if everyFrequencyET and everyFrequencyValueTV are found but everyRL is not, id
    // holds R.id.everyRL and the message ends with id/everyRL.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
