/*
 * Binds the gift_card_options_fragment layout, whose three text views are looked up and held as
 * final fields. inflate builds the tree and hands it to bind, which fails on the first missing id
 * and otherwise builds the object through its private constructor.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.panywhere.presentation.R;

/**
 * Every field is non-null and final once bind returns; the root must be a ConstraintLayout because
 * of the cast in bind.
 */
public final class GiftCardOptionsFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final TextView acceptGiftCard;

  @NonNull
  public final TextView balanceInquiryGiftCard;

  @NonNull
  public final TextView loadGifCard;

  private GiftCardOptionsFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView acceptGiftCard, @NonNull TextView balanceInquiryGiftCard,
      @NonNull TextView loadGifCard) {
    this.root = rootView;
    this.acceptGiftCard = acceptGiftCard;
    this.balanceInquiryGiftCard = balanceInquiryGiftCard;
    this.loadGifCard = loadGifCard;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static GiftCardOptionsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GiftCardOptionsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated root, not the parent, is returned; attaching is done
    // separately and needs a non-null parent.
    View root = inflater.inflate(R.layout.gift_card_options_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GiftCardOptionsFragmentBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    // id tracks the current lookup, so a break leaves it holding the absent one, for example
    // R.id.loadGifCard when the first two were found.
    missingId: {
      id = R.id.acceptGiftCard;
      TextView acceptGiftCard = ViewBindings.findChildViewById(rootView, id);
      if (acceptGiftCard == null) {
        break missingId;
      }

      id = R.id.balanceInquiryGiftCard;
      TextView balanceInquiryGiftCard = ViewBindings.findChildViewById(rootView, id);
      if (balanceInquiryGiftCard == null) {
        break missingId;
      }

      id = R.id.loadGifCard;
      TextView loadGifCard = ViewBindings.findChildViewById(rootView, id);
      if (loadGifCard == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded; the cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new GiftCardOptionsFragmentBinding((ConstraintLayout) rootView, acceptGiftCard,
          balanceInquiryGiftCard, loadGifCard);
    }
    // The full resource name, in the form package:id/entry, goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
