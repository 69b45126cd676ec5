/*
 * Inflates layout fragment_item_details_sell and gathers its 23 required child views into one
 * holder of final fields, so callers reach each widget directly instead of looking it up again.
 * Both inflate overloads pass the inflated root to bind, and bind is the only place where children
 * are resolved. The private constructor runs only once every child has been found. A missing child
 * ends bind with a NullPointerException naming that child's resource id, so callers never get a
 * partly filled holder. The banner child is kept as its own nested binding rather than as a bare
 * view.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.paengine.view.PreventCursorPositionEditText;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;
import com.jalrorex.view.CustomDiscountEditText;

/**
 * Implementing ViewBinding lets code that only knows the interface reach this layout's root
 * through getRoot.
 */
public final class FragmentItemDetailsSellBinding implements ViewBinding {
  /**
   * Root of the bound tree, typed as ConstraintLayout because bind casts the passed view to that
   * class before construction.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnAddItem;

  @NonNull
  public final Button buttonDollar;

  @NonNull
  public final Button buttonPercent;

  @NonNull
  public final Button decrementQuantity;

  @NonNull
  public final TextView discountLabel;

  @NonNull
  public final CustomDiscountEditText editTextExpressDiscount;

  @NonNull
  public final EditText expressModifierNameEditText;

  @NonNull
  public final PreventCursorPositionEditText expressModifierPriceEditText;

  @NonNull
  public final Button incrementQuantity;

  @NonNull
  public final ImageView itemImage;

  @NonNull
  public final TextView itemName;

  @NonNull
  public final TextView itemNameAbbrev;

  @NonNull
  public final TextView itemPrice;

  @NonNull
  public final LinearLayout optionsList;

  @NonNull
  public final LinearLayout pricesContainer;

  @NonNull
  public final LinearLayout pricesList;

  @NonNull
  public final EditText quantityValueSell;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView stockAlert;

  /**
   * Holds the nested binding built from the banner view, not the view itself, so the banner's
   * children are reached through that object's fields.
   */
  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final TextView textView9;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final View view4;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null before calling here.
   */
  private FragmentItemDetailsSellBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnAddItem, @NonNull Button buttonDollar, @NonNull Button buttonPercent,
      @NonNull Button decrementQuantity, @NonNull TextView discountLabel,
      @NonNull CustomDiscountEditText editTextExpressDiscount,
      @NonNull EditText expressModifierNameEditText,
      @NonNull PreventCursorPositionEditText expressModifierPriceEditText,
      @NonNull Button incrementQuantity, @NonNull ImageView itemImage, @NonNull TextView itemName,
      @NonNull TextView itemNameAbbrev, @NonNull TextView itemPrice,
      @NonNull LinearLayout optionsList, @NonNull LinearLayout pricesContainer,
      @NonNull LinearLayout pricesList, @NonNull EditText quantityValueSell,
      @NonNull ScrollView scrollView, @NonNull TextView stockAlert,
      @NonNull TestDriveBannerLayoutBinding testDriveBanner, @NonNull TextView textView9,
      @NonNull MaterialToolbar toolbar, @NonNull View view4) {
    this.rootView = rootView;
    this.btnAddItem = btnAddItem;
    this.buttonDollar = buttonDollar;
    this.buttonPercent = buttonPercent;
    this.decrementQuantity = decrementQuantity;
    this.discountLabel = discountLabel;
    this.editTextExpressDiscount = editTextExpressDiscount;
    this.expressModifierNameEditText = expressModifierNameEditText;
    this.expressModifierPriceEditText = expressModifierPriceEditText;
    this.incrementQuantity = incrementQuantity;
    this.itemImage = itemImage;
    this.itemName = itemName;
    this.itemNameAbbrev = itemNameAbbrev;
    this.itemPrice = itemPrice;
    this.optionsList = optionsList;
    this.pricesContainer = pricesContainer;
    this.pricesList = pricesList;
    this.quantityValueSell = quantityValueSell;
    this.scrollView = scrollView;
    this.stockAlert = stockAlert;
    this.testDriveBanner = testDriveBanner;
    this.textView9 = textView9;
    this.toolbar = toolbar;
    this.view4 = view4;
  }

  /**
   * Returns the exact object given to bind, so attaching or detaching it affects the same view the
   * fields were found in.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's XML layout parameters are not resolved against any
   * container and nothing is attached.
   */
  @NonNull
  public static FragmentItemDetailsSellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentItemDetailsSellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; passing parent only lets it build layout parameters, and the
    // attachToParent flag alone decides the addView below, which needs a non-null parent when the
    // flag is true.
    View root = inflater.inflate(R.layout.fragment_item_details_sell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so the returned holder wraps the same root that now sits
    // inside parent.
    return bind(root);
  }

  /**
   * Resolves every child in a fixed order and either returns a fully populated binding or throws;
   * it keeps no state between calls.
   */
  @NonNull
  public static FragmentItemDetailsSellBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one leaves its id for the error below.
    int id;
    // The labeled block lets any failed lookup jump past the constructor call straight to the
    // error path, with id still holding that child's resource id; the block always ends in return
    // or break.
    missingId: {
      id = R.id.btnAddItem;
      // findChildViewById searches the root's descendants for the id, and its result is cast to
      // the local variable's type, so a widget of the wrong class at this id throws
      // ClassCastException here instead of giving null.
      Button btnAddItem = ViewBindings.findChildViewById(rootView, id);
      if (btnAddItem == null) {
        break missingId;
      }

      id = R.id.buttonDollar;
      Button buttonDollar = ViewBindings.findChildViewById(rootView, id);
      if (buttonDollar == null) {
        break missingId;
      }

      // Example: if both earlier buttons exist but R.id.buttonPercent is absent, id equals
      // R.id.buttonPercent when the break runs, and the thrown message ends in id/buttonPercent.
      id = R.id.buttonPercent;
      Button buttonPercent = ViewBindings.findChildViewById(rootView, id);
      if (buttonPercent == null) {
        break missingId;
      }

      id = R.id.decrementQuantity;
      Button decrementQuantity = ViewBindings.findChildViewById(rootView, id);
      if (decrementQuantity == null) {
        break missingId;
      }

      id = R.id.discountLabel;
      TextView discountLabel = ViewBindings.findChildViewById(rootView, id);
      if (discountLabel == null) {
        break missingId;
      }

      id = R.id.editTextExpressDiscount;
      CustomDiscountEditText editTextExpressDiscount = ViewBindings.findChildViewById(rootView, id);
      if (editTextExpressDiscount == null) {
        break missingId;
      }

      id = R.id.expressModifierNameEditText;
      EditText expressModifierNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (expressModifierNameEditText == null) {
        break missingId;
      }

      id = R.id.expressModifierPriceEditText;
      PreventCursorPositionEditText expressModifierPriceEditText = ViewBindings.findChildViewById(rootView, id);
      if (expressModifierPriceEditText == null) {
        break missingId;
      }

      id = R.id.incrementQuantity;
      Button incrementQuantity = ViewBindings.findChildViewById(rootView, id);
      if (incrementQuantity == null) {
        break missingId;
      }

      id = R.id.itemImage;
      ImageView itemImage = ViewBindings.findChildViewById(rootView, id);
      if (itemImage == null) {
        break missingId;
      }

      id = R.id.itemName;
      TextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      id = R.id.itemNameAbbrev;
      TextView itemNameAbbrev = ViewBindings.findChildViewById(rootView, id);
      if (itemNameAbbrev == null) {
        break missingId;
      }

      id = R.id.itemPrice;
      TextView itemPrice = ViewBindings.findChildViewById(rootView, id);
      if (itemPrice == null) {
        break missingId;
      }

      id = R.id.optionsList;
      LinearLayout optionsList = ViewBindings.findChildViewById(rootView, id);
      if (optionsList == null) {
        break missingId;
      }

      id = R.id.pricesContainer;
      LinearLayout pricesContainer = ViewBindings.findChildViewById(rootView, id);
      if (pricesContainer == null) {
        break missingId;
      }

      id = R.id.pricesList;
      LinearLayout pricesList = ViewBindings.findChildViewById(rootView, id);
      if (pricesList == null) {
        break missingId;
      }

      id = R.id.quantityValueSell;
      EditText quantityValueSell = ViewBindings.findChildViewById(rootView, id);
      if (quantityValueSell == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.stockAlert;
      TextView stockAlert = ViewBindings.findChildViewById(rootView, id);
      if (stockAlert == null) {
        break missingId;
      }

      // The resource id is spelled test_drive_banner, unlike the camel-case field, and the view is
      // taken as plain View because only its existence is checked here.
      id = R.id.test_drive_banner;
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBanner == null) {
        break missingId;
      }
      // The banner's own children are bound at once, so any exception from this nested bind
      // propagates from here, ahead of the checks for textView9, toolbar and view4.
      TestDriveBannerLayoutBinding binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);

      id = R.id.textView9;
      TextView textView9 = ViewBindings.findChildViewById(rootView, id);
      if (textView9 == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view4;
      View view4 = ViewBindings.findChildViewById(rootView, id);
      if (view4 == null) {
        break missingId;
      }

      // Reached only after all 23 lookups succeed; the cast requires the layout's top element to
      // be a ConstraintLayout, otherwise ClassCastException is thrown even though every child was
      // found.
      return new FragmentItemDetailsSellBinding((ConstraintLayout) rootView, btnAddItem,
          buttonDollar, buttonPercent, decrementQuantity, discountLabel, editTextExpressDiscount,
          expressModifierNameEditText, expressModifierPriceEditText, incrementQuantity, itemImage,
          itemName, itemNameAbbrev, itemPrice, optionsList, pricesContainer, pricesList,
          quantityValueSell, scrollView, stockAlert, binding_testDriveBanner, textView9, toolbar,
          view4);
    }
    // getResourceName turns the numeric id into its package:type/entry name so the message is
    // readable; this runs only on the failure path.
    String missingId = rootView.getResources().getResourceName(id);
    // Any absent child, whichever it is, surfaces to the caller as this same NullPointerException
    // type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
