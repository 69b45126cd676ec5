/*
 * Inflates layout fragment_item_library and binds its three required children, two FrameLayout
 * slots and an OrderTypeSelectorView, under a ConstraintLayout root. Both inflate overloads end in
 * bind, which looks the children up in order. bind then either builds the holder through the
 * private constructor or throws a NullPointerException naming the first absent id.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.jalrorex.kds.view.OrderTypeSelectorView;

public final class FragmentItemLibraryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout libraryCategoryDrawer;

  /**
   * bind casts to this custom class through the variable type, so a different widget at this id
   * fails with ClassCastException rather than being reported as missing.
   */
  @NonNull
  public final OrderTypeSelectorView orderTypeSelector;

  @NonNull
  public final FrameLayout sellFragment;

  private FragmentItemLibraryBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout libraryCategoryDrawer,
      @NonNull OrderTypeSelectorView orderTypeSelector, @NonNull FrameLayout sellFragment) {
    this.rootView = rootView;
    this.libraryCategoryDrawer = libraryCategoryDrawer;
    this.orderTypeSelector = orderTypeSelector;
    this.sellFragment = sellFragment;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentItemLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentItemLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by hand below, so only attachToParent decides whether the root joins
    // parent; a true flag requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_item_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentItemLibraryBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one leaves its id for the error below.
    int id;
    missingId: {
      // Ids here use underscores, library_category_drawer and sell_fragment, while the fields are
      // camel case; only the id matters for the lookup.
      id = R.id.library_category_drawer;
      FrameLayout libraryCategoryDrawer = ViewBindings.findChildViewById(rootView, id);
      if (libraryCategoryDrawer == null) {
        break missingId;
      }

      id = R.id.orderTypeSelector;
      OrderTypeSelectorView orderTypeSelector = ViewBindings.findChildViewById(rootView, id);
      if (orderTypeSelector == null) {
        break missingId;
      }

      id = R.id.sell_fragment;
      FrameLayout sellFragment = ViewBindings.findChildViewById(rootView, id);
      if (sellFragment == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed; the cast needs a ConstraintLayout root.
      return new FragmentItemLibraryBinding((ConstraintLayout) rootView, libraryCategoryDrawer,
          orderTypeSelector, sellFragment);
    }
    // Runs only after a break, when id holds the first child that could not be found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
