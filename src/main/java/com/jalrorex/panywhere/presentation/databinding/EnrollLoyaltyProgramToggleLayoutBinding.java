/*
 * Gives typed access to a loyalty-program enrollment block made of a switch, a button and a text
 * label under a ConstraintLayout root. inflate builds the view tree and hands it to bind, which
 * resolves the three children in a fixed order. If any child is absent, bind throws a
 * NullPointerException naming the first one it could not find.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.panywhere.presentation.R;

public final class EnrollLoyaltyProgramToggleLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as SwitchCompat, so a view with this ID of another type makes bind fail with a
   * ClassCastException at assignment instead of returning a null.
   */
  @NonNull
  public final SwitchCompat enrollLoyaltyProgram;

  @NonNull
  public final Button promptEnrollLoyaltyProgramSecondScreen;

  @NonNull
  public final TextView textView;

  /**
   * Private, so bind is the only way to get an instance, and it passes non-null children only.
   */
  private EnrollLoyaltyProgramToggleLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull SwitchCompat enrollLoyaltyProgram,
      @NonNull Button promptEnrollLoyaltyProgramSecondScreen, @NonNull TextView textView) {
    this.rootView = rootView;
    this.enrollLoyaltyProgram = enrollLoyaltyProgram;
    this.promptEnrollLoyaltyProgramSecondScreen = promptEnrollLoyaltyProgramSecondScreen;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnrollLoyaltyProgramToggleLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EnrollLoyaltyProgramToggleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; the optional addView below does it, and it needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.enroll_loyalty_program_toggle_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnrollLoyaltyProgramToggleLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run switch, button, then text. If the button and the text view are both missing, the
    // break fires while id still equals prompt_enroll_loyalty_program_second_screen, so only that
    // one is reported.
    missingId: {
      id = R.id.enroll_loyalty_program;
      SwitchCompat enrollLoyaltyProgram = ViewBindings.findChildViewById(rootView, id);
      if (enrollLoyaltyProgram == null) {
        break missingId;
      }

      id = R.id.prompt_enroll_loyalty_program_second_screen;
      Button promptEnrollLoyaltyProgramSecondScreen = ViewBindings.findChildViewById(rootView, id);
      if (promptEnrollLoyaltyProgramSecondScreen == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The root is cast only after all three children are found; a root that is not a
      // ConstraintLayout throws ClassCastException here.
      return new EnrollLoyaltyProgramToggleLayoutBinding((ConstraintLayout) rootView,
          enrollLoyaltyProgram, promptEnrollLoyaltyProgramSecondScreen, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
