/*
 * Gives typed access to the required child views of the fragment_recurring_end_picker layout. Both
 * inflate methods end in bind, and a caller holding an already inflated root can call bind
 * directly. bind resolves each child id in a fixed order and either builds an instance holding
 * every view or throws on the first id it cannot find. The constructor is private and only bind
 * calls it, so a built instance never holds a null view.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;

public final class FragmentRecurringEndPickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final ImageView afterCheckMark;

  @NonNull
  public final EditText afterOccurrencesET;

  @NonNull
  public final RelativeLayout afterOccurrencesRL;

  @NonNull
  public final RelativeLayout afterRL;

  @NonNull
  public final ImageView neverCheckMark;

  @NonNull
  public final RelativeLayout neverRL;

  @NonNull
  public final ImageView onDateCheckMark;

  @NonNull
  public final RelativeLayout onDateRL;

  @NonNull
  public final TextView onDateValueTV;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final View view;

  /**
   * Private so that instances come only from bind, after every argument has passed its null check.
   */
  private FragmentRecurringEndPickerBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull ImageView afterCheckMark, @NonNull EditText afterOccurrencesET,
      @NonNull RelativeLayout afterOccurrencesRL, @NonNull RelativeLayout afterRL,
      @NonNull ImageView neverCheckMark, @NonNull RelativeLayout neverRL,
      @NonNull ImageView onDateCheckMark, @NonNull RelativeLayout onDateRL,
      @NonNull TextView onDateValueTV, @NonNull MaterialToolbar toolbar, @NonNull View view) {
    this.rootLayout = rootLayout;
    this.afterCheckMark = afterCheckMark;
    this.afterOccurrencesET = afterOccurrencesET;
    this.afterOccurrencesRL = afterOccurrencesRL;
    this.afterRL = afterRL;
    this.neverCheckMark = neverCheckMark;
    this.neverRL = neverRL;
    this.onDateCheckMark = onDateCheckMark;
    this.onDateRL = onDateRL;
    this.onDateValueTV = onDateValueTV;
    this.toolbar = toolbar;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  /**
   * With no parent, the root gets no layout parameters from a container and is not attached
   * anywhere, so the caller must add it to a hierarchy.
   */
  @NonNull
  public static FragmentRecurringEndPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecurringEndPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. A given parent only supplies layout parameters
    // here. Attaching happens below so that bind receives the layout root itself, not the parent
    // that LayoutInflater would return when attaching.
    View root = inflater.inflate(R.layout.fragment_recurring_end_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecurringEndPickerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    // A failed lookup breaks out of this labelled block into the shared error path while id still
    // holds the failing id. Reaching the return inside the block means all eleven children were
    // found.
    missingId: {
      id = R.id.afterCheckMark;
      // findChildViewById searches below rootView. The cast assumes that the view carrying this id
      // has the declared widget type.
      ImageView afterCheckMark = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (afterCheckMark == null) {
        break missingId;
      }

      id = R.id.afterOccurrencesET;
      EditText afterOccurrencesET = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (afterOccurrencesET == null) {
        break missingId;
      }

      id = R.id.afterOccurrencesRL;
      RelativeLayout afterOccurrencesRL = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (afterOccurrencesRL == null) {
        break missingId;
      }

      id = R.id.afterRL;
      RelativeLayout afterRL = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (afterRL == null) {
        break missingId;
      }

      id = R.id.neverCheckMark;
      ImageView neverCheckMark = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (neverCheckMark == null) {
        break missingId;
      }

      id = R.id.neverRL;
      RelativeLayout neverRL = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (neverRL == null) {
        break missingId;
      }

      id = R.id.onDateCheckMark;
      ImageView onDateCheckMark = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (onDateCheckMark == null) {
        break missingId;
      }

      id = R.id.onDateRL;
      RelativeLayout onDateRL = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (onDateRL == null) {
        break missingId;
      }

      id = R.id.onDateValueTV;
      TextView onDateValueTV = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (onDateValueTV == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view;
      // No cast is applied, so a view of any type with this id is accepted.
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      return new FragmentRecurringEndPickerBinding((ConstraintLayout) rootView, afterCheckMark,
          afterOccurrencesET, afterOccurrencesRL, afterRL, neverCheckMark, neverRL, onDateCheckMark,
          onDateRL, onDateValueTV, toolbar, view);
    }
    // Example: if every lookup through afterRL succeeds but neverCheckMark is absent, id still
    // equals R.id.neverCheckMark here. getResourceName returns its package:type/entry name, so the
    // message ends with id/neverCheckMark.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
