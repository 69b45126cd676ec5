/*
 * Binds one layout's views (a list plus an empty-content container, image and two text views) to
 * typed fields. Both inflate overloads inflate the layout and pass its root to bind. bind looks up
 * all five child views in a fixed order, and it either returns a fully populated instance or
 * throws an exception naming the first view it could not find.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class FragmentEditInventoryBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned as a LinearLayout by getRoot; bind casts whatever view
   * it is given, so that view must really be a LinearLayout or a ClassCastException follows.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView editItemRecyclerList;

  @NonNull
  public final ImageView emptyContentImageView;

  @NonNull
  public final LinearLayout emptyContentLayout;

  @NonNull
  public final TextView emptyContentTextLong;

  @NonNull
  public final TextView emptyContentTextShort;

  private FragmentEditInventoryBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView editItemRecyclerList, @NonNull ImageView emptyContentImageView,
      @NonNull LinearLayout emptyContentLayout, @NonNull TextView emptyContentTextLong,
      @NonNull TextView emptyContentTextShort) {
    this.rootView = rootView;
    this.editItemRecyclerList = editItemRecyclerList;
    this.emptyContentImageView = emptyContentImageView;
    this.emptyContentLayout = emptyContentLayout;
    this.emptyContentTextLong = emptyContentTextLong;
    this.emptyContentTextShort = emptyContentTextShort;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditInventoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with a null parent and no attaching, so the returned root stays detached and has no
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditInventoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed to the inflater and addView is called below instead, keeping
    // inflation and attaching as two steps; parent must be non-null whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_edit_inventory, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditInventoryBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in declaration order and each sets id first, so breaking out leaves id at the
    // first missing view; if editItemRecyclerList is absent, the other four are never searched.
    missingId: {
      id = R.id.editItemRecyclerList;
      RecyclerView editItemRecyclerList = ViewBindings.findChildViewById(rootView, id);
      if (editItemRecyclerList == null) {
        break missingId;
      }

      id = R.id.emptyContentImageView;
      ImageView emptyContentImageView = ViewBindings.findChildViewById(rootView, id);
      if (emptyContentImageView == null) {
        break missingId;
      }

      id = R.id.emptyContentLayout;
      LinearLayout emptyContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyContentLayout == null) {
        break missingId;
      }

      id = R.id.emptyContentTextLong;
      TextView emptyContentTextLong = ViewBindings.findChildViewById(rootView, id);
      if (emptyContentTextLong == null) {
        break missingId;
      }

      id = R.id.emptyContentTextShort;
      TextView emptyContentTextShort = ViewBindings.findChildViewById(rootView, id);
      if (emptyContentTextShort == null) {
        break missingId;
      }

      return new FragmentEditInventoryBinding((LinearLayout) rootView, editItemRecyclerList,
          emptyContentImageView, emptyContentLayout, emptyContentTextLong, emptyContentTextShort);
    }
    // Only reached on a break: the message names the missing view by its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
