/*
 * Binds the views of the fragment_manage_stock layout to typed final fields, so callers reach them
 * without repeated lookups. Both inflate overloads build the view tree and hand its root to bind.
 * bind looks up eight required children by id in a fixed order. The object is built only when
 * every lookup succeeds; otherwise bind throws, naming the first absent id. The root must be a
 * RelativeLayout, because bind casts it before storing it.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;

public final class FragmentManageStockBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SwitchCompat allowOutOfStockSwitch;

  @NonNull
  public final View dividerLine1;

  @NonNull
  public final View dividerLine2;

  @NonNull
  public final RelativeLayout outOfStockLayout;

  @NonNull
  public final ListView stockRowList;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final RelativeLayout trackItemLayout;

  @NonNull
  public final SwitchCompat trackItemSwitch;

  /**
   * Private, so bind is the only way to get an instance, and it calls this only after all eight
   * lookups have returned non-null views.
   */
  private FragmentManageStockBinding(@NonNull RelativeLayout rootView,
      @NonNull SwitchCompat allowOutOfStockSwitch, @NonNull View dividerLine1,
      @NonNull View dividerLine2, @NonNull RelativeLayout outOfStockLayout,
      @NonNull ListView stockRowList, @NonNull MaterialToolbar toolbar,
      @NonNull RelativeLayout trackItemLayout, @NonNull SwitchCompat trackItemSwitch) {
    this.rootView = rootView;
    this.allowOutOfStockSwitch = allowOutOfStockSwitch;
    this.dividerLine1 = dividerLine1;
    this.dividerLine2 = dividerLine2;
    this.outOfStockLayout = outOfStockLayout;
    this.stockRowList = stockRowList;
    this.toolbar = toolbar;
    this.trackItemLayout = trackItemLayout;
    this.trackItemSwitch = trackItemSwitch;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentManageStockBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's XML layout params are not resolved against any parent, and
    // the root stays detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentManageStockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attaching, because inflate(..., true) would
    // return the parent instead of the layout root, and bind needs the layout root.
    View root = inflater.inflate(R.layout.fragment_manage_stock, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentManageStockBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.allowOutOfStockSwitch;
      // The target type is inferred from the local variable, so a view that has this id but
      // another class fails with ClassCastException rather than through the null check.
      SwitchCompat allowOutOfStockSwitch = ViewBindings.findChildViewById(rootView, id);
      if (allowOutOfStockSwitch == null) {
        break missingId;
      }

      id = R.id.dividerLine1;
      View dividerLine1 = ViewBindings.findChildViewById(rootView, id);
      if (dividerLine1 == null) {
        break missingId;
      }

      id = R.id.dividerLine2;
      View dividerLine2 = ViewBindings.findChildViewById(rootView, id);
      if (dividerLine2 == null) {
        break missingId;
      }

      id = R.id.outOfStockLayout;
      RelativeLayout outOfStockLayout = ViewBindings.findChildViewById(rootView, id);
      if (outOfStockLayout == null) {
        break missingId;
      }

      id = R.id.stockRowList;
      ListView stockRowList = ViewBindings.findChildViewById(rootView, id);
      if (stockRowList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.trackItemLayout;
      RelativeLayout trackItemLayout = ViewBindings.findChildViewById(rootView, id);
      if (trackItemLayout == null) {
        break missingId;
      }

      id = R.id.trackItemSwitch;
      SwitchCompat trackItemSwitch = ViewBindings.findChildViewById(rootView, id);
      if (trackItemSwitch == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new FragmentManageStockBinding((RelativeLayout) rootView, allowOutOfStockSwitch,
          dividerLine1, dividerLine2, outOfStockLayout, stockRowList, toolbar, trackItemLayout,
          trackItemSwitch);
    }
    // Turns the numeric id left by the block into its resource name, so a missing stockRowList
    // yields a message ending in id/stockRowList.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
