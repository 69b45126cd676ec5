/*
 * Gives the tickets list screen typed access to the views in fragment_tickets_list: two ticket
 * lists, bulk-action buttons in an edit row, a filter icon, empty-state texts and an included
 * loading overlay. inflate hands its root to bind. bind requires every view and wraps the overlay
 * include in OverlayLoadingBinding before calling the private constructor. The layout's root must
 * be a FrameLayout, since bind casts to that type and getRoot returns it.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.jalrorex.panywhere.presentation.databinding.OverlayLoadingBinding;

public final class FragmentTicketsListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView activeNowRV;

  /**
   * Declared as a ListView, so it is driven by a ListAdapter rather than a RecyclerView adapter.
   */
  @NonNull
  public final ListView allTicketsRV;

  @NonNull
  public final Button combineSelectedTicketsButton;

  @NonNull
  public final Button deleteSelectedTicketsButton;

  /**
   * Container holding the bulk-action row; the combine and delete buttons are bound as separate
   * fields, not through this layout.
   */
  @NonNull
  public final LinearLayout editTicketsLL;

  @NonNull
  public final ImageView filterTicketsIV;

  @NonNull
  public final TextView noActiveTicketsTV;

  @NonNull
  public final TextView noOpenTicketsTV;

  /**
   * Nested binding over the overlay include's root; the overlay's own children are reached through
   * it.
   */
  @NonNull
  public final OverlayLoadingBinding overlayInclude;

  private FragmentTicketsListBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView activeNowRV, @NonNull ListView allTicketsRV,
      @NonNull Button combineSelectedTicketsButton, @NonNull Button deleteSelectedTicketsButton,
      @NonNull LinearLayout editTicketsLL, @NonNull ImageView filterTicketsIV,
      @NonNull TextView noActiveTicketsTV, @NonNull TextView noOpenTicketsTV,
      @NonNull OverlayLoadingBinding overlayInclude) {
    this.rootView = rootView;
    this.activeNowRV = activeNowRV;
    this.allTicketsRV = allTicketsRV;
    this.combineSelectedTicketsButton = combineSelectedTicketsButton;
    this.deleteSelectedTicketsButton = deleteSelectedTicketsButton;
    this.editTicketsLL = editTicketsLL;
    this.filterTicketsIV = filterTicketsIV;
    this.noActiveTicketsTV = noActiveTicketsTV;
    this.noOpenTicketsTV = noOpenTicketsTV;
    this.overlayInclude = overlayInclude;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTicketsListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root has no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTicketsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; attaching is left to the addView below. A true
    // attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_tickets_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTicketsListBinding bind(@NonNull View rootView) {
    // Looks up each view in turn; the first missing required one is reported by its id.
    int id;
    missingId: {
      id = R.id.activeNowRV;
      RecyclerView activeNowRV = ViewBindings.findChildViewById(rootView, id);
      if (activeNowRV == null) {
        break missingId;
      }

      id = R.id.allTicketsRV;
      ListView allTicketsRV = ViewBindings.findChildViewById(rootView, id);
      if (allTicketsRV == null) {
        break missingId;
      }

      id = R.id.combineSelectedTicketsButton;
      Button combineSelectedTicketsButton = ViewBindings.findChildViewById(rootView, id);
      if (combineSelectedTicketsButton == null) {
        break missingId;
      }

      id = R.id.deleteSelectedTicketsButton;
      Button deleteSelectedTicketsButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteSelectedTicketsButton == null) {
        break missingId;
      }

      id = R.id.editTicketsLL;
      LinearLayout editTicketsLL = ViewBindings.findChildViewById(rootView, id);
      if (editTicketsLL == null) {
        break missingId;
      }

      id = R.id.filterTicketsIV;
      ImageView filterTicketsIV = ViewBindings.findChildViewById(rootView, id);
      if (filterTicketsIV == null) {
        break missingId;
      }

      id = R.id.noActiveTicketsTV;
      TextView noActiveTicketsTV = ViewBindings.findChildViewById(rootView, id);
      if (noActiveTicketsTV == null) {
        break missingId;
      }

      id = R.id.noOpenTicketsTV;
      TextView noOpenTicketsTV = ViewBindings.findChildViewById(rootView, id);
      if (noOpenTicketsTV == null) {
        break missingId;
      }

      id = R.id.overlayInclude;
      // The include's root is found as a plain View first, so that a missing overlay is reported
      // by this id before OverlayLoadingBinding.bind runs.
      View overlayInclude = ViewBindings.findChildViewById(rootView, id);
      if (overlayInclude == null) {
        break missingId;
      }
      // Any exception from the nested bind propagates from this line instead of reaching the throw
      // below.
      OverlayLoadingBinding binding_overlayInclude = OverlayLoadingBinding.bind(overlayInclude);

      // The cast requires the root to be a FrameLayout; any other root type throws
      // ClassCastException.
      return new FragmentTicketsListBinding((FrameLayout) rootView, activeNowRV, allTicketsRV,
          combineSelectedTicketsButton, deleteSelectedTicketsButton, editTicketsLL, filterTicketsIV,
          noActiveTicketsTV, noOpenTicketsTV, binding_overlayInclude);
    }
    // If every view up to noActiveTicketsTV is found but noOpenTicketsTV is not, id is
    // R.id.noOpenTicketsTV here, overlayInclude is never searched, and the message names
    // noOpenTicketsTV.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
