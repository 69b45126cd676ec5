/*
 * Binds one adjust tips row layout with three TextViews, a tip amount EditText and a Guideline.
 * The three-argument inflate with attachToParent false lets a parent such as a list supply the
 * row's layout params without adding it. bind finds the five children in order before the private
 * constructor stores them.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.panywhere.presentation.R;

/**
 * Typed view binding for adjust_tips_row.xml.
 */
public final class AdjustTipsRowBinding implements ViewBinding {
  /**
   * bind casts the row root to ConstraintLayout, so the row layout's top element must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView detailsTV;

  @NonNull
  public final EditText etTipAmount;

  /**
   * A ConstraintLayout positioning helper that draws nothing. It is bound anyway, so removing it
   * from the layout makes bind fail.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView tipTV;

  @NonNull
  public final TextView totalTV;

  private AdjustTipsRowBinding(@NonNull ConstraintLayout rootView, @NonNull TextView detailsTV,
      @NonNull EditText etTipAmount, @NonNull Guideline guideline, @NonNull TextView tipTV,
      @NonNull TextView totalTV) {
    this.rootView = rootView;
    this.detailsTV = detailsTV;
    this.etTipAmount = etTipAmount;
    this.guideline = guideline;
    this.tipTV = tipTV;
    this.totalTV = totalTV;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdjustTipsRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdjustTipsRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the return value the row root. With true, LayoutInflater.inflate
    // would return the parent and bind would search it instead.
    View root = inflater.inflate(R.layout.adjust_tips_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdjustTipsRowBinding bind(@NonNull View rootView) {
    int id;
    // Each null lookup breaks out of this labeled block with id set to the missing view, skipping
    // the remaining lookups.
    missingId: {
      id = R.id.detailsTV;
      TextView detailsTV = ViewBindings.findChildViewById(rootView, id);
      if (detailsTV == null) {
        break missingId;
      }

      id = R.id.etTipAmount;
      EditText etTipAmount = ViewBindings.findChildViewById(rootView, id);
      if (etTipAmount == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.tipTV;
      TextView tipTV = ViewBindings.findChildViewById(rootView, id);
      if (tipTV == null) {
        break missingId;
      }

      id = R.id.totalTV;
      TextView totalTV = ViewBindings.findChildViewById(rootView, id);
      if (totalTV == null) {
        break missingId;
      }

      return new AdjustTipsRowBinding((ConstraintLayout) rootView, detailsTV, etTipAmount, guideline,
          tipTV, totalTV);
    }
    // For example, with no totalTV in the row, id is R.id.totalTV and the exception message ends
    // with a name of the form package:id/totalTV.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
