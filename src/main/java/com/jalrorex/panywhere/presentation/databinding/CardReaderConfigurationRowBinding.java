/*
 * Binds the card_reader_configuration_row layout, giving typed access to four text views and a
 * status icon, each field named after its id. The inflate overloads create the view tree and hand
 * its root to bind, which resolves the five children in a fixed order, casts the root to
 * ConstraintLayout and constructs the binding. Lookup stops at the first absent child and reports
 * it by resource name, so a layout lacking several of them shows only the earliest in the error.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.panywhere.presentation.R;

public final class CardReaderConfigurationRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Mapped to R.id.currentVersion; like every public field here it is final and assigned only from
   * a successful lookup.
   */
  @NonNull
  public final TextView currentVersion;

  @NonNull
  public final TextView fileExt;

  @NonNull
  public final TextView infoOnly;

  @NonNull
  public final TextView newVersion;

  @NonNull
  public final ImageView statusIcon;

  private CardReaderConfigurationRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView currentVersion, @NonNull TextView fileExt, @NonNull TextView infoOnly,
      @NonNull TextView newVersion, @NonNull ImageView statusIcon) {
    this.rootView = rootView;
    this.currentVersion = currentVersion;
    this.fileExt = fileExt;
    this.infoOnly = infoOnly;
    this.newVersion = newVersion;
    this.statusIcon = statusIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardReaderConfigurationRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the returned root is detached and carries no layout parameters derived from
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardReaderConfigurationRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded here, because inflating with attachment would return the
    // parent instead of the row; attaching afterwards through addView keeps root as the inflated
    // row that bind expects.
    View root = inflater.inflate(R.layout.card_reader_configuration_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardReaderConfigurationRowBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.currentVersion;
      TextView currentVersion = ViewBindings.findChildViewById(rootView, id);
      if (currentVersion == null) {
        break missingId;
      }

      id = R.id.fileExt;
      TextView fileExt = ViewBindings.findChildViewById(rootView, id);
      if (fileExt == null) {
        break missingId;
      }

      id = R.id.infoOnly;
      TextView infoOnly = ViewBindings.findChildViewById(rootView, id);
      if (infoOnly == null) {
        break missingId;
      }

      id = R.id.newVersion;
      TextView newVersion = ViewBindings.findChildViewById(rootView, id);
      if (newVersion == null) {
        break missingId;
      }

      id = R.id.statusIcon;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      return new CardReaderConfigurationRowBinding((ConstraintLayout) rootView, currentVersion,
          fileExt, infoOnly, newVersion, statusIcon);
    }
    // Example: if fileExt is missing, id equals R.id.fileExt here, and infoOnly, newVersion and
    // statusIcon are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
