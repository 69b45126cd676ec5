/*
 * Binds the gift-card purchase screen: a toolbar, the item's image and text, quantity controls,
 * four priced options, a custom-amount field and an add button, each as a typed public field.
 * Either inflate overload inflates the layout and passes the tree to bind. bind resolves all 28
 * children one after another and returns an instance only when every one is found. The first
 * missing ID ends the search with a NullPointerException naming that resource. The constructor is
 * private and only bind calls it, so each field is set once and is non-null.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.panywhere.presentation.R;

public final class FragmentAddGiftCardToCartBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAddItem;

  /**
   * A Guideline is a ConstraintLayout helper view; it needs its own ID in the layout like any
   * other child, or bind fails.
   */
  @NonNull
  public final Guideline customAmountGuideline;

  @NonNull
  public final TextView customAmountLabel;

  /**
   * divBottom and divTop are bound as plain View, so any view type with these IDs satisfies the
   * lookup.
   */
  @NonNull
  public final View divBottom;

  @NonNull
  public final View divTop;

  @NonNull
  public final TextView enterAmountLabel;

  /**
   * Two separate EditText fields are bound, this custom amount and giftCardQuantity; this class
   * sets no listeners, so anything that ties them to the option buttons or the increment and
   * decrement buttons has to be wired by the caller.
   */
  @NonNull
  public final EditText giftCardCustomAmount;

  /**
   * The decrement and increment controls are Buttons, distinct from the giftCardQuantity field
   * they sit beside; changing one does not touch the other here.
   */
  @NonNull
  public final Button giftCardItemDecrement;

  @NonNull
  public final ImageView giftCardItemImage;

  @NonNull
  public final Button giftCardItemIncrement;

  @NonNull
  public final TextView giftCardItemText;

  /**
   * Each of the four options comes as a RadioButton, a Group and a price TextView. The fields
   * follow alphabetical name order (Four, One, Three, Two), not numeric order, and the lookups in
   * bind use the same order.
   */
  @NonNull
  public final RadioButton giftCardOptionFour;

  /**
   * A ConstraintLayout Group references other views by ID. It is still a View, so bind finds it
   * and null-checks it like any other child.
   */
  @NonNull
  public final Group giftCardOptionFourGroup;

  @NonNull
  public final TextView giftCardOptionFourPrice;

  @NonNull
  public final RadioButton giftCardOptionOne;

  @NonNull
  public final Group giftCardOptionOneGroup;

  @NonNull
  public final TextView giftCardOptionOnePrice;

  @NonNull
  public final RadioButton giftCardOptionThree;

  @NonNull
  public final Group giftCardOptionThreeGroup;

  @NonNull
  public final TextView giftCardOptionThreePrice;

  @NonNull
  public final RadioButton giftCardOptionTwo;

  @NonNull
  public final Group giftCardOptionTwoGroup;

  @NonNull
  public final TextView giftCardOptionTwoPrice;

  @NonNull
  public final EditText giftCardQuantity;

  /**
   * Typed as LinearLayout, so this is a container, not a text view; text for the title has to go
   * on views inside it.
   */
  @NonNull
  public final LinearLayout giftCardTitle;

  @NonNull
  public final TextView pricesLabel;

  /**
   * The ScrollView is found by searching below the root like the rest, so the views inside it are
   * still reachable through their own fields.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Reached only from bind, after every lookup has succeeded. The argument order mirrors the field
   * order, so a new child has to be added here, in the field list and in the final constructor
   * call in bind at matching positions.
   */
  private FragmentAddGiftCardToCartBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnAddItem, @NonNull Guideline customAmountGuideline,
      @NonNull TextView customAmountLabel, @NonNull View divBottom, @NonNull View divTop,
      @NonNull TextView enterAmountLabel, @NonNull EditText giftCardCustomAmount,
      @NonNull Button giftCardItemDecrement, @NonNull ImageView giftCardItemImage,
      @NonNull Button giftCardItemIncrement, @NonNull TextView giftCardItemText,
      @NonNull RadioButton giftCardOptionFour, @NonNull Group giftCardOptionFourGroup,
      @NonNull TextView giftCardOptionFourPrice, @NonNull RadioButton giftCardOptionOne,
      @NonNull Group giftCardOptionOneGroup, @NonNull TextView giftCardOptionOnePrice,
      @NonNull RadioButton giftCardOptionThree, @NonNull Group giftCardOptionThreeGroup,
      @NonNull TextView giftCardOptionThreePrice, @NonNull RadioButton giftCardOptionTwo,
      @NonNull Group giftCardOptionTwoGroup, @NonNull TextView giftCardOptionTwoPrice,
      @NonNull EditText giftCardQuantity, @NonNull LinearLayout giftCardTitle,
      @NonNull TextView pricesLabel, @NonNull ScrollView scrollView,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.btnAddItem = btnAddItem;
    this.customAmountGuideline = customAmountGuideline;
    this.customAmountLabel = customAmountLabel;
    this.divBottom = divBottom;
    this.divTop = divTop;
    this.enterAmountLabel = enterAmountLabel;
    this.giftCardCustomAmount = giftCardCustomAmount;
    this.giftCardItemDecrement = giftCardItemDecrement;
    this.giftCardItemImage = giftCardItemImage;
    this.giftCardItemIncrement = giftCardItemIncrement;
    this.giftCardItemText = giftCardItemText;
    this.giftCardOptionFour = giftCardOptionFour;
    this.giftCardOptionFourGroup = giftCardOptionFourGroup;
    this.giftCardOptionFourPrice = giftCardOptionFourPrice;
    this.giftCardOptionOne = giftCardOptionOne;
    this.giftCardOptionOneGroup = giftCardOptionOneGroup;
    this.giftCardOptionOnePrice = giftCardOptionOnePrice;
    this.giftCardOptionThree = giftCardOptionThree;
    this.giftCardOptionThreeGroup = giftCardOptionThreeGroup;
    this.giftCardOptionThreePrice = giftCardOptionThreePrice;
    this.giftCardOptionTwo = giftCardOptionTwo;
    this.giftCardOptionTwoGroup = giftCardOptionTwoGroup;
    this.giftCardOptionTwoPrice = giftCardOptionTwoPrice;
    this.giftCardQuantity = giftCardQuantity;
    this.giftCardTitle = giftCardTitle;
    this.pricesLabel = pricesLabel;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddGiftCardToCartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddGiftCardToCartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of inflate so that bind always receives the layout's own root; addView
    // follows only when attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_add_gift_card_to_cart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddGiftCardToCartBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup assigns id first and leaves the block on null. The code after the block
    // therefore sees the ID of the first missing child and no later one.
    missingId: {
      id = R.id.btnAddItem;
      // findChildViewById returns a generic type, so the cast to Button happens at this
      // assignment; a view of another class with this ID throws ClassCastException here rather
      // than breaking to the missing-ID message.
      Button btnAddItem = ViewBindings.findChildViewById(rootView, id);
      if (btnAddItem == null) {
        break missingId;
      }

      id = R.id.customAmountGuideline;
      Guideline customAmountGuideline = ViewBindings.findChildViewById(rootView, id);
      if (customAmountGuideline == null) {
        break missingId;
      }

      id = R.id.customAmountLabel;
      TextView customAmountLabel = ViewBindings.findChildViewById(rootView, id);
      if (customAmountLabel == null) {
        break missingId;
      }

      id = R.id.divBottom;
      View divBottom = ViewBindings.findChildViewById(rootView, id);
      if (divBottom == null) {
        break missingId;
      }

      id = R.id.divTop;
      View divTop = ViewBindings.findChildViewById(rootView, id);
      if (divTop == null) {
        break missingId;
      }

      id = R.id.enterAmountLabel;
      TextView enterAmountLabel = ViewBindings.findChildViewById(rootView, id);
      if (enterAmountLabel == null) {
        break missingId;
      }

      id = R.id.giftCardCustomAmount;
      EditText giftCardCustomAmount = ViewBindings.findChildViewById(rootView, id);
      if (giftCardCustomAmount == null) {
        break missingId;
      }

      id = R.id.giftCardItemDecrement;
      Button giftCardItemDecrement = ViewBindings.findChildViewById(rootView, id);
      if (giftCardItemDecrement == null) {
        break missingId;
      }

      id = R.id.giftCardItemImage;
      ImageView giftCardItemImage = ViewBindings.findChildViewById(rootView, id);
      if (giftCardItemImage == null) {
        break missingId;
      }

      id = R.id.giftCardItemIncrement;
      Button giftCardItemIncrement = ViewBindings.findChildViewById(rootView, id);
      if (giftCardItemIncrement == null) {
        break missingId;
      }

      id = R.id.giftCardItemText;
      TextView giftCardItemText = ViewBindings.findChildViewById(rootView, id);
      if (giftCardItemText == null) {
        break missingId;
      }

      // Because Four is looked up before One, a layout lacking both giftCardOptionFour and
      // giftCardOptionOne reports giftCardOptionFour, and only after that is restored does the
      // next run report giftCardOptionOne.
      id = R.id.giftCardOptionFour;
      RadioButton giftCardOptionFour = ViewBindings.findChildViewById(rootView, id);
      if (giftCardOptionFour == null) {
        break missingId;
      }

      id = R.id.giftCardOptionFourGroup;
      // Group lookups take part in the same missing-ID exit, so a layout that drops a group but
      // keeps its radio button and price still fails bind.
      Group giftCardOptionFourGroup = ViewBindings.findChildViewById(rootView, id);
      if (giftCardOptionFourGroup == null) {
        break missingId;
      }

      id = R.id.giftCardOptionFourPrice;
      TextView giftCardOptionFourPrice = ViewBindings.findChildViewById(rootView, id);
      if (giftCardOptionFourPrice == null) {
        break missingId;
      }

      id = R.id.giftCardOptionOne;
      RadioButton giftCardOptionOne = ViewBindings.findChildViewById(rootView, id);
      if (giftCardOptionOne == null) {
        break missingId;
      }

      id = R.id.giftCardOptionOneGroup;
      Group giftCardOptionOneGroup = ViewBindings.findChildViewById(rootView, id);
      if (giftCardOptionOneGroup == null) {
        break missingId;
      }

      id = R.id.giftCardOptionOnePrice;
      TextView giftCardOptionOnePrice = ViewBindings.findChildViewById(rootView, id);
      if (giftCardOptionOnePrice == null) {
        break missingId;
      }

      id = R.id.giftCardOptionThree;
      RadioButton giftCardOptionThree = ViewBindings.findChildViewById(rootView, id);
      if (giftCardOptionThree == null) {
        break missingId;
      }

      id = R.id.giftCardOptionThreeGroup;
      Group giftCardOptionThreeGroup = ViewBindings.findChildViewById(rootView, id);
      if (giftCardOptionThreeGroup == null) {
        break missingId;
      }

      id = R.id.giftCardOptionThreePrice;
      TextView giftCardOptionThreePrice = ViewBindings.findChildViewById(rootView, id);
      if (giftCardOptionThreePrice == null) {
        break missingId;
      }

      id = R.id.giftCardOptionTwo;
      RadioButton giftCardOptionTwo = ViewBindings.findChildViewById(rootView, id);
      if (giftCardOptionTwo == null) {
        break missingId;
      }

      id = R.id.giftCardOptionTwoGroup;
      Group giftCardOptionTwoGroup = ViewBindings.findChildViewById(rootView, id);
      if (giftCardOptionTwoGroup == null) {
        break missingId;
      }

      id = R.id.giftCardOptionTwoPrice;
      TextView giftCardOptionTwoPrice = ViewBindings.findChildViewById(rootView, id);
      if (giftCardOptionTwoPrice == null) {
        break missingId;
      }

      id = R.id.giftCardQuantity;
      EditText giftCardQuantity = ViewBindings.findChildViewById(rootView, id);
      if (giftCardQuantity == null) {
        break missingId;
      }

      id = R.id.giftCardTitle;
      LinearLayout giftCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (giftCardTitle == null) {
        break missingId;
      }

      id = R.id.pricesLabel;
      TextView pricesLabel = ViewBindings.findChildViewById(rootView, id);
      if (pricesLabel == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // The toolbar is the last of the 28 lookups; if only it is missing, all 27 earlier results
      // are discarded and no instance is built.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after every child is found; a root of another
      // type throws ClassCastException despite complete children.
      return new FragmentAddGiftCardToCartBinding((LinearLayout) rootView, btnAddItem,
          customAmountGuideline, customAmountLabel, divBottom, divTop, enterAmountLabel,
          giftCardCustomAmount, giftCardItemDecrement, giftCardItemImage, giftCardItemIncrement,
          giftCardItemText, giftCardOptionFour, giftCardOptionFourGroup, giftCardOptionFourPrice,
          giftCardOptionOne, giftCardOptionOneGroup, giftCardOptionOnePrice, giftCardOptionThree,
          giftCardOptionThreeGroup, giftCardOptionThreePrice, giftCardOptionTwo,
          giftCardOptionTwoGroup, giftCardOptionTwoPrice, giftCardQuantity, giftCardTitle,
          pricesLabel, scrollView, toolbar);
    }
    // getResourceName converts the integer left in id into its qualified resource name, so the
    // message identifies the layout ID that is missing instead of a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
