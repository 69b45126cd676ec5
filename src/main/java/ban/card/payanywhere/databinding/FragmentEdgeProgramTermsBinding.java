/*
 * Binds one layout's views (a toolbar, two text labels, a button, a divider and a spacer) to typed
 * fields, so callers reach each view without repeated lookups. Both inflate overloads inflate the
 * layout and end in bind, and a caller with an already inflated root can call bind directly. bind
 * requires all six views and otherwise throws with the missing view's resource name, so a
 * constructed instance never holds a null field.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;

public final class FragmentEdgeProgramTermsBinding implements ViewBinding {
  /**
   * The inflated root, kept private and returned by getRoot; bind casts the view it receives to
   * ConstraintLayout, so a root of any other type raises ClassCastException there.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final Button edgeSubmit;

  @NonNull
  public final TextView labelEdgeTermsOne;

  @NonNull
  public final TextView labelEdgeTermsTwo;

  @NonNull
  public final Space space;

  @NonNull
  public final MaterialToolbar toolbar;

  private FragmentEdgeProgramTermsBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull Button edgeSubmit, @NonNull TextView labelEdgeTermsOne,
      @NonNull TextView labelEdgeTermsTwo, @NonNull Space space,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.divider = divider;
    this.edgeSubmit = edgeSubmit;
    this.labelEdgeTermsOne = labelEdgeTermsOne;
    this.labelEdgeTermsTwo = labelEdgeTermsTwo;
    this.space = space;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEdgeProgramTermsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEdgeProgramTermsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; attaching
    // happens separately below, so when attachToParent is true the parent must be non-null for
    // addView.
    View root = inflater.inflate(R.layout.fragment_edge_program_terms, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEdgeProgramTermsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its resource id in id before searching, so a break out of this labeled
    // block leaves id naming the first absent view; for example, if divider is found but
    // edgeSubmit is not, id holds R.id.edgeSubmit and later views are never searched.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.edgeSubmit;
      Button edgeSubmit = ViewBindings.findChildViewById(rootView, id);
      if (edgeSubmit == null) {
        break missingId;
      }

      id = R.id.label_edge_terms_one;
      TextView labelEdgeTermsOne = ViewBindings.findChildViewById(rootView, id);
      if (labelEdgeTermsOne == null) {
        break missingId;
      }

      id = R.id.label_edge_terms_two;
      TextView labelEdgeTermsTwo = ViewBindings.findChildViewById(rootView, id);
      if (labelEdgeTermsTwo == null) {
        break missingId;
      }

      id = R.id.space;
      Space space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FragmentEdgeProgramTermsBinding((ConstraintLayout) rootView, divider, edgeSubmit,
          labelEdgeTermsOne, labelEdgeTermsTwo, space, toolbar);
    }
    // Reached only after a break; getResourceName turns the numeric id into its full
    // package:type/entry name for the exception message, and no instance is created.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
