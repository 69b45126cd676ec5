/*
 * Inflates layout fragment_item_search and binds five required children under a LinearLayout root:
 * a FrameLayout, a TextView, a GridView, a RecyclerView and a MaterialToolbar. inflate builds the
 * root, bind resolves the children in field order, and the private constructor runs only after all
 * five are found. The first absent child ends bind with a NullPointerException naming its id.
 * Nothing is cached, so each bind call makes fresh lookups and returns a new holder.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;

public final class FragmentItemSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout cartButton;

  @NonNull
  public final TextView cartQuantity;

  /**
   * The grid and the RecyclerView below are separate required fields; bind needs both present in
   * the layout and treats neither as optional.
   */
  @NonNull
  public final GridView itemGridView;

  @NonNull
  public final RecyclerView itemSearchList;

  @NonNull
  public final MaterialToolbar toolbar;

  private FragmentItemSearchBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout cartButton, @NonNull TextView cartQuantity,
      @NonNull GridView itemGridView, @NonNull RecyclerView itemSearchList,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.cartButton = cartButton;
    this.cartQuantity = cartQuantity;
    this.itemGridView = itemGridView;
    this.itemSearchList = itemSearchList;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentItemSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentItemSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; parent only supplies layout parameters, and attachToParent alone
    // triggers addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_item_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentItemSearchBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one leaves its id for the error below.
    int id;
    // Lookups run in field order, so the first id in this order that is absent is the one named in
    // the error, even if later ones are also missing.
    missingId: {
      id = R.id.cartButton;
      FrameLayout cartButton = ViewBindings.findChildViewById(rootView, id);
      if (cartButton == null) {
        break missingId;
      }

      id = R.id.cartQuantity;
      TextView cartQuantity = ViewBindings.findChildViewById(rootView, id);
      if (cartQuantity == null) {
        break missingId;
      }

      id = R.id.itemGridView;
      GridView itemGridView = ViewBindings.findChildViewById(rootView, id);
      if (itemGridView == null) {
        break missingId;
      }

      id = R.id.itemSearchList;
      // The found view is cast to androidx RecyclerView, so the layout must use that class at this
      // id; any other list class fails the cast.
      RecyclerView itemSearchList = ViewBindings.findChildViewById(rootView, id);
      if (itemSearchList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed; the cast requires the layout's top element to
      // be a LinearLayout.
      return new FragmentItemSearchBinding((LinearLayout) rootView, cartButton, cartQuantity,
          itemGridView, itemSearchList, toolbar);
    }
    // Example: a layout lacking cartQuantity passes the cartButton check, breaks with id set to
    // R.id.cartQuantity, and the message ends in id/cartQuantity.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
