/*
 * Binds the active_ticket_card_details layout to typed fields for its check-mark image, clear
 * button and details text. Both inflate overloads build the layout and pass its root to bind,
 * which looks each child up by id. The private constructor is reached only from bind, so every
 * instance holds three non-null views plus the root.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.panywhere.presentation.R;

public final class ActiveTicketCardDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView checkMarkImage;

  @NonNull
  public final Button clearCardBtn;

  @NonNull
  public final TextView ticketCardDetails;

  private ActiveTicketCardDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView checkMarkImage, @NonNull Button clearCardBtn,
      @NonNull TextView ticketCardDetails) {
    this.rootView = rootView;
    this.checkMarkImage = checkMarkImage;
    this.clearCardBtn = clearCardBtn;
    this.ticketCardDetails = ticketCardDetails;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActiveTicketCardDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActiveTicketCardDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, because true would make the inflater
    // return the parent instead of the new root, and bind would then search the wrong view.
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.active_ticket_card_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActiveTicketCardDetailsBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.checkMarkImage;
      ImageView checkMarkImage = ViewBindings.findChildViewById(rootView, id);
      if (checkMarkImage == null) {
        break missingId;
      }

      id = R.id.clearCardBtn;
      Button clearCardBtn = ViewBindings.findChildViewById(rootView, id);
      if (clearCardBtn == null) {
        break missingId;
      }

      id = R.id.ticketCardDetails;
      TextView ticketCardDetails = ViewBindings.findChildViewById(rootView, id);
      if (ticketCardDetails == null) {
        break missingId;
      }

      return new ActiveTicketCardDetailsBinding((ConstraintLayout) rootView, checkMarkImage,
          clearCardBtn, ticketCardDetails);
    }
    // Reached only by a break, so id holds the last id tried. If clearCardBtn is absent, the
    // message ends with its resource name, a string ending in id/clearCardBtn, and later views are
    // never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
