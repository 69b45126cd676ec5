/*
 * Binds the gift_card_swipe_fragment layout to an image, two text views and a button, all
 * required. The inflate overloads create the view tree and pass its root to bind, while bind can
 * also wrap a tree that already exists. bind looks the ids up in field order, stops at the first
 * that is absent, and otherwise passes them all to the private constructor.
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

/**
 * Created only by bind; every field is final and non-null, and the root must be a ConstraintLayout
 * because bind casts rootView to it.
 */
public final class GiftCardSwipeFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ImageView giftCardItemImage;

  @NonNull
  public final TextView giftCardQuantities;

  /**
   * Declared as Button, so the view behind manualEnterGiftCard must be a Button or the lookup's
   * cast fails.
   */
  @NonNull
  public final Button manualEnterGiftCard;

  @NonNull
  public final TextView swipeGiftCardPrompt;

  private GiftCardSwipeFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView giftCardItemImage, @NonNull TextView giftCardQuantities,
      @NonNull Button manualEnterGiftCard, @NonNull TextView swipeGiftCardPrompt) {
    this.root = rootView;
    this.giftCardItemImage = giftCardItemImage;
    this.giftCardQuantities = giftCardQuantities;
    this.manualEnterGiftCard = manualEnterGiftCard;
    this.swipeGiftCardPrompt = swipeGiftCardPrompt;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static GiftCardSwipeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GiftCardSwipeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the result is the layout's own root; when attachToParent is
    // true, the parent passed in must not be null, because addView is then called on it.
    View root = inflater.inflate(R.layout.gift_card_swipe_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GiftCardSwipeFragmentBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    // id holds the id of the current lookup; for example, if giftCardQuantities is missing, id
    // still equals R.id.giftCardQuantities when the break leaves the block.
    missingId: {
      id = R.id.giftCardItemImage;
      ImageView giftCardItemImage = ViewBindings.findChildViewById(rootView, id);
      if (giftCardItemImage == null) {
        break missingId;
      }

      id = R.id.giftCardQuantities;
      TextView giftCardQuantities = ViewBindings.findChildViewById(rootView, id);
      if (giftCardQuantities == null) {
        break missingId;
      }

      id = R.id.manualEnterGiftCard;
      Button manualEnterGiftCard = ViewBindings.findChildViewById(rootView, id);
      if (manualEnterGiftCard == null) {
        break missingId;
      }

      id = R.id.swipeGiftCardPrompt;
      TextView swipeGiftCardPrompt = ViewBindings.findChildViewById(rootView, id);
      if (swipeGiftCardPrompt == null) {
        break missingId;
      }

      // Runs only after all four lookups returned views; rootView itself must be a
      // ConstraintLayout for this cast.
      return new GiftCardSwipeFragmentBinding((ConstraintLayout) rootView, giftCardItemImage,
          giftCardQuantities, manualEnterGiftCard, swipeGiftCardPrompt);
    }
    // Converts the numeric id to its full name, in the form package:id/entry, so the exception
    // names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
