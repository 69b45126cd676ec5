/*
 * Binds the category_spinner_adapter_row layout, a LinearLayout row holding a colour-dot ImageView
 * and a name TextView. The inflate methods inflate the row unattached, add it to the parent only
 * when asked, and pass the root to bind. bind finds the two children by id and reuses the root as
 * itemRow. If a child is missing, it throws a NullPointerException naming the first missing id.
 */
package com.jalrorex.paengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.paengine.R;

public final class CategorySpinnerAdapterRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView categoryColorDot;

  @NonNull
  public final TextView categoryName;

  /**
   * itemRow and the private rootView hold the same LinearLayout.
   */
  @NonNull
  public final LinearLayout itemRow;

  private CategorySpinnerAdapterRowBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView categoryColorDot, @NonNull TextView categoryName,
      @NonNull LinearLayout itemRow) {
    this.rootView = rootView;
    this.categoryColorDot = categoryColorDot;
    this.categoryName = categoryName;
    this.itemRow = itemRow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CategorySpinnerAdapterRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CategorySpinnerAdapterRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent only supplies layout params. Attaching happens through addView, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.category_spinner_adapter_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategorySpinnerAdapterRowBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child view that is missing.
    int id;
    missingId: {
      id = R.id.categoryColorDot;
      ImageView categoryColorDot = ViewBindings.findChildViewById(rootView, id);
      if (categoryColorDot == null) {
        break missingId;
      }

      id = R.id.categoryName;
      TextView categoryName = ViewBindings.findChildViewById(rootView, id);
      if (categoryName == null) {
        break missingId;
      }

      // No lookup is needed because this is the root. A root of any other type fails here with a
      // ClassCastException.
      LinearLayout itemRow = (LinearLayout) rootView;

      return new CategorySpinnerAdapterRowBinding((LinearLayout) rootView, categoryColorDot,
          categoryName, itemRow);
    }
    // The message carries the id's resource name, which is more useful than the bare integer when
    // the layout and the binding disagree.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
