/*
 * Wraps the cart screen's view tree in an object with one typed, non-null field per required view,
 * so callers can reach views without their own lookups. Callers either inflate the layout through
 * one of the two inflate methods or hand an already-inflated root to bind; both paths end in bind.
 * bind looks up 23 ids in a fixed order, wraps three of the found views in their own nested
 * bindings, and passes everything to the private constructor. The first id it cannot find stops
 * the lookup and is reported by resource name in a NullPointerException, so a returned binding
 * always has every field set.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.kds.view.OrderNameEntryView;
import com.jalrorex.panywhere.presentation.databinding.ActiveTicketCardDetailsBinding;
import com.jalrorex.panywhere.presentation.databinding.ReaderInstructionViewBinding;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

/**
 * Instances come only from bind, because the constructor is private, and the object holds no state
 * beyond the view references fixed at construction.
 */
public final class FragmentCartBinding implements ViewBinding {
  /**
   * The exact view passed to bind, cast to LinearLayout; getRoot hands it back unchanged.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * This field and the other two nested bindings (readerInstructionViewId, testDriveBanner) are
   * the result of binding an included layout, not raw views, so their own fields give access to
   * the views inside those layouts.
   */
  @NonNull
  public final ActiveTicketCardDetailsBinding activeTicketDetails;

  @NonNull
  public final ConstraintLayout buttonsContainer;

  @NonNull
  public final RecyclerView cartItemRecyclerList;

  @NonNull
  public final TextView cartSubtotal;

  @NonNull
  public final TextView cartSubtotalAmount;

  @NonNull
  public final TextView cashPrice;

  @NonNull
  public final TextView cashPriceAmount;

  @NonNull
  public final TextView chargeAmountTextView;

  /**
   * Typed as plain View, so only View methods are reachable through it; the same holds for divider
   * and dividerTotals.
   */
  @NonNull
  public final View chargeBtnLayout;

  @NonNull
  public final TextView chargeOrTotalTextView;

  @NonNull
  public final Button createTicketButton;

  @NonNull
  public final View divider;

  @NonNull
  public final View dividerTotals;

  @NonNull
  public final OrderNameEntryView orderNameView;

  @NonNull
  public final TextView preauthCartView;

  @NonNull
  public final TextView quickSaleAmtNote;

  @NonNull
  public final ReaderInstructionViewBinding readerInstructionViewId;

  @NonNull
  public final TextView retailPrice;

  @NonNull
  public final TextView retailPriceAmount;

  @NonNull
  public final TextView tax;

  @NonNull
  public final TextView taxAmount;

  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final MaterialToolbar toolbar;

  private FragmentCartBinding(@NonNull LinearLayout rootView,
      @NonNull ActiveTicketCardDetailsBinding activeTicketDetails,
      @NonNull ConstraintLayout buttonsContainer, @NonNull RecyclerView cartItemRecyclerList,
      @NonNull TextView cartSubtotal, @NonNull TextView cartSubtotalAmount,
      @NonNull TextView cashPrice, @NonNull TextView cashPriceAmount,
      @NonNull TextView chargeAmountTextView, @NonNull View chargeBtnLayout,
      @NonNull TextView chargeOrTotalTextView, @NonNull Button createTicketButton,
      @NonNull View divider, @NonNull View dividerTotals, @NonNull OrderNameEntryView orderNameView,
      @NonNull TextView preauthCartView, @NonNull TextView quickSaleAmtNote,
      @NonNull ReaderInstructionViewBinding readerInstructionViewId,
      @NonNull TextView retailPrice, @NonNull TextView retailPriceAmount, @NonNull TextView tax,
      @NonNull TextView taxAmount, @NonNull TestDriveBannerLayoutBinding testDriveBanner,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.activeTicketDetails = activeTicketDetails;
    this.buttonsContainer = buttonsContainer;
    this.cartItemRecyclerList = cartItemRecyclerList;
    this.cartSubtotal = cartSubtotal;
    this.cartSubtotalAmount = cartSubtotalAmount;
    this.cashPrice = cashPrice;
    this.cashPriceAmount = cashPriceAmount;
    this.chargeAmountTextView = chargeAmountTextView;
    this.chargeBtnLayout = chargeBtnLayout;
    this.chargeOrTotalTextView = chargeOrTotalTextView;
    this.createTicketButton = createTicketButton;
    this.divider = divider;
    this.dividerTotals = dividerTotals;
    this.orderNameView = orderNameView;
    this.preauthCartView = preauthCartView;
    this.quickSaleAmtNote = quickSaleAmtNote;
    this.readerInstructionViewId = readerInstructionViewId;
    this.retailPrice = retailPrice;
    this.retailPriceAmount = retailPriceAmount;
    this.tax = tax;
    this.taxAmount = taxAmount;
    this.testDriveBanner = testDriveBanner;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCartBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater gets no parent to build layout params from, and the root is
    // returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; passing the parent still lets it build layout
    // params that fit that parent, and attaching is then done by hand below.
    View root = inflater.inflate(R.layout.fragment_cart, parent, false);
    // Precondition: when attachToParent is true, parent must be non-null, or addView fails with a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCartBinding bind(@NonNull View rootView) {
    // id holds the view currently looked up, so a missing one can be reported by name.
    int id;
    // Each step sets id before its lookup, and a null result breaks out of this block to the throw
    // after it. The return at the end of the block runs only when all lookups succeed. Only the
    // first missing id in this order is reported; later ones are never checked.
    missingId: {
      id = R.id.activeTicketDetails;
      // findChildViewById returns a generic type that is cast at the assignment, so a view whose
      // class does not match the declared variable type fails with a ClassCastException rather
      // than a null.
      View activeTicketDetails = ViewBindings.findChildViewById(rootView, id);
      if (activeTicketDetails == null) {
        break missingId;
      }
      // The nested bind runs right away and can throw for views missing inside the included
      // layout, before any id after this one is checked.
      ActiveTicketCardDetailsBinding bindingActiveTicketDetails = ActiveTicketCardDetailsBinding.bind(activeTicketDetails);

      id = R.id.buttonsContainer;
      ConstraintLayout buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.cartItemRecyclerList;
      RecyclerView cartItemRecyclerList = ViewBindings.findChildViewById(rootView, id);
      if (cartItemRecyclerList == null) {
        break missingId;
      }

      id = R.id.cartSubtotal;
      TextView cartSubtotal = ViewBindings.findChildViewById(rootView, id);
      if (cartSubtotal == null) {
        break missingId;
      }

      id = R.id.cartSubtotalAmount;
      TextView cartSubtotalAmount = ViewBindings.findChildViewById(rootView, id);
      if (cartSubtotalAmount == null) {
        break missingId;
      }

      id = R.id.cashPrice;
      TextView cashPrice = ViewBindings.findChildViewById(rootView, id);
      if (cashPrice == null) {
        break missingId;
      }

      id = R.id.cashPriceAmount;
      TextView cashPriceAmount = ViewBindings.findChildViewById(rootView, id);
      if (cashPriceAmount == null) {
        break missingId;
      }

      id = R.id.chargeAmountTextView;
      TextView chargeAmountTextView = ViewBindings.findChildViewById(rootView, id);
      if (chargeAmountTextView == null) {
        break missingId;
      }

      id = R.id.chargeBtnLayout;
      View chargeBtnLayout = ViewBindings.findChildViewById(rootView, id);
      if (chargeBtnLayout == null) {
        break missingId;
      }

      id = R.id.chargeOrTotalTextView;
      TextView chargeOrTotalTextView = ViewBindings.findChildViewById(rootView, id);
      if (chargeOrTotalTextView == null) {
        break missingId;
      }

      id = R.id.createTicketButton;
      Button createTicketButton = ViewBindings.findChildViewById(rootView, id);
      if (createTicketButton == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.dividerTotals;
      View dividerTotals = ViewBindings.findChildViewById(rootView, id);
      if (dividerTotals == null) {
        break missingId;
      }

      id = R.id.orderNameView;
      OrderNameEntryView orderNameView = ViewBindings.findChildViewById(rootView, id);
      if (orderNameView == null) {
        break missingId;
      }

      id = R.id.preauthCartView;
      TextView preauthCartView = ViewBindings.findChildViewById(rootView, id);
      if (preauthCartView == null) {
        break missingId;
      }

      id = R.id.quickSaleAmtNote;
      TextView quickSaleAmtNote = ViewBindings.findChildViewById(rootView, id);
      if (quickSaleAmtNote == null) {
        break missingId;
      }

      id = R.id.readerInstructionViewId;
      // Found as a plain View, because only the nested binding below needs its concrete type.
      View readerInstructionViewId = ViewBindings.findChildViewById(rootView, id);
      if (readerInstructionViewId == null) {
        break missingId;
      }
      ReaderInstructionViewBinding bindingReaderInstructionViewId = ReaderInstructionViewBinding.bind(readerInstructionViewId);

      id = R.id.retailPrice;
      TextView retailPrice = ViewBindings.findChildViewById(rootView, id);
      if (retailPrice == null) {
        break missingId;
      }

      id = R.id.retailPriceAmount;
      TextView retailPriceAmount = ViewBindings.findChildViewById(rootView, id);
      if (retailPriceAmount == null) {
        break missingId;
      }

      id = R.id.tax;
      TextView tax = ViewBindings.findChildViewById(rootView, id);
      if (tax == null) {
        break missingId;
      }

      id = R.id.taxAmount;
      TextView taxAmount = ViewBindings.findChildViewById(rootView, id);
      if (taxAmount == null) {
        break missingId;
      }

      // The resource id is named test_drive_banner while the field is testDriveBanner; a missing
      // view is reported under the resource name.
      id = R.id.test_drive_banner;
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBanner == null) {
        break missingId;
      }
      TestDriveBannerLayoutBinding bindingTestDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast assumes the root is a LinearLayout; any other root class throws a
      // ClassCastException here, after all lookups have passed.
      return new FragmentCartBinding((LinearLayout) rootView, bindingActiveTicketDetails,
          buttonsContainer, cartItemRecyclerList, cartSubtotal, cartSubtotalAmount, cashPrice,
          cashPriceAmount, chargeAmountTextView, chargeBtnLayout, chargeOrTotalTextView,
          createTicketButton, divider, dividerTotals, orderNameView, preauthCartView,
          quickSaleAmtNote, bindingReaderInstructionViewId, retailPrice, retailPriceAmount, tax,
          taxAmount, bindingTestDriveBanner, toolbar);
    }
    // getResourceName yields a name of the form package:id/entry, so a missing toolbar produces a
    // message ending in ":id/toolbar". An id that the resources do not know would throw
    // Resources.NotFoundException here instead.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown, so callers that want to recover from a layout without a
    // required view must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
