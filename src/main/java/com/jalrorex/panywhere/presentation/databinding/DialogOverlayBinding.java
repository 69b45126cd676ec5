/*
 * Binds the overlay dialog layout, exposing an image, three title lines, a percent label, two
 * progress widgets, a guideline and a nested actions section as typed fields. The inflate
 * overloads delegate to bind, which searches for children in a fixed order, wraps the actions
 * child in its own binding and stops at the first absent ID with a NullPointerException that names
 * it. The root view is used twice: getRoot() and dialogOverlayCl return the same object. Instances
 * come only from bind, because the constructor is private.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.panywhere.presentation.R;

public final class DialogOverlayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not a raw view: bind passes the found actions child to OverlayActionsBinding.bind and stores
   * what that returns, so callers go through the nested binding's own fields.
   */
  @NonNull
  public final OverlayActionsBinding actionsLayout;

  @NonNull
  public final Guideline bottomGuide;

  /**
   * Holds the same object as rootView, because bind casts the root itself instead of searching the
   * tree for this ID.
   */
  @NonNull
  public final ConstraintLayout dialogOverlayCl;

  @NonNull
  public final ImageView overlayImage;

  /**
   * Two separate progress widgets are bound, this ContentLoadingProgressBar and the plain
   * ProgressBar in overlayUpdateProgress; each has its own ID and its own lookup.
   */
  @NonNull
  public final ContentLoadingProgressBar overlayProgress;

  @NonNull
  public final TextView overlayProgressPercent;

  @NonNull
  public final TextView overlaySubTitle;

  @NonNull
  public final TextView overlayTertiaryTitle;

  @NonNull
  public final TextView overlayTitle;

  @NonNull
  public final ProgressBar overlayUpdateProgress;

  private DialogOverlayBinding(@NonNull ConstraintLayout rootView,
      @NonNull OverlayActionsBinding actionsLayout, @NonNull Guideline bottomGuide,
      @NonNull ConstraintLayout dialogOverlayCl, @NonNull ImageView overlayImage,
      @NonNull ContentLoadingProgressBar overlayProgress,
      @NonNull TextView overlayProgressPercent, @NonNull TextView overlaySubTitle,
      @NonNull TextView overlayTertiaryTitle, @NonNull TextView overlayTitle,
      @NonNull ProgressBar overlayUpdateProgress) {
    this.rootView = rootView;
    this.actionsLayout = actionsLayout;
    this.bottomGuide = bottomGuide;
    this.dialogOverlayCl = dialogOverlayCl;
    this.overlayImage = overlayImage;
    this.overlayProgress = overlayProgress;
    this.overlayProgressPercent = overlayProgressPercent;
    this.overlaySubTitle = overlaySubTitle;
    this.overlayTertiaryTitle = overlayTertiaryTitle;
    this.overlayTitle = overlayTitle;
    this.overlayUpdateProgress = overlayUpdateProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, so parent only supplies layout parameters;
    // attaching is done below by hand and then needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOverlayBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so when a lookup returns null and the block is left, id still
    // names that view for the message built after the block.
    missingId: {
      id = R.id.actions_layout;
      View actionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionsLayout == null) {
        break missingId;
      }
      // The nested bind runs right after its container is found and before bottomGuide is checked,
      // so any failure inside the actions layout surfaces before the later lookups in this method.
      OverlayActionsBinding binding_actionsLayout = OverlayActionsBinding.bind(actionsLayout);

      id = R.id.bottomGuide;
      Guideline bottomGuide = ViewBindings.findChildViewById(rootView, id);
      if (bottomGuide == null) {
        break missingId;
      }

      // There is no lookup and no null check here: the root is itself the ConstraintLayout, so it
      // is cast directly, and a root of another type throws ClassCastException at this line,
      // before the remaining children are searched.
      ConstraintLayout dialogOverlayCl = (ConstraintLayout) rootView;

      id = R.id.overlayImage;
      ImageView overlayImage = ViewBindings.findChildViewById(rootView, id);
      if (overlayImage == null) {
        break missingId;
      }

      id = R.id.overlayProgress;
      ContentLoadingProgressBar overlayProgress = ViewBindings.findChildViewById(rootView, id);
      if (overlayProgress == null) {
        break missingId;
      }

      id = R.id.overlayProgressPercent;
      TextView overlayProgressPercent = ViewBindings.findChildViewById(rootView, id);
      if (overlayProgressPercent == null) {
        break missingId;
      }

      id = R.id.overlaySubTitle;
      TextView overlaySubTitle = ViewBindings.findChildViewById(rootView, id);
      if (overlaySubTitle == null) {
        break missingId;
      }

      id = R.id.overlayTertiaryTitle;
      TextView overlayTertiaryTitle = ViewBindings.findChildViewById(rootView, id);
      if (overlayTertiaryTitle == null) {
        break missingId;
      }

      id = R.id.overlayTitle;
      TextView overlayTitle = ViewBindings.findChildViewById(rootView, id);
      if (overlayTitle == null) {
        break missingId;
      }

      id = R.id.overlayUpdateProgress;
      ProgressBar overlayUpdateProgress = ViewBindings.findChildViewById(rootView, id);
      if (overlayUpdateProgress == null) {
        break missingId;
      }

      // This second cast of the same root cannot fail once the earlier cast has succeeded.
      return new DialogOverlayBinding((ConstraintLayout) rootView, binding_actionsLayout,
          bottomGuide, dialogOverlayCl, overlayImage, overlayProgress, overlayProgressPercent,
          overlaySubTitle, overlayTertiaryTitle, overlayTitle, overlayUpdateProgress);
    }
    // getResourceName turns the numeric ID left by the last assignment into its qualified resource
    // name, so a missing overlayTitle produces a message naming overlayTitle rather than a bare
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
