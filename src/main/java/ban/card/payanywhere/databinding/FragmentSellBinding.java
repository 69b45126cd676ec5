/*
 * Holds every view a sales screen layout needs, from the toolbar and header buttons to the item
 * list, the empty-content placeholder, the cart summary and the charge text. inflate builds the
 * tree and calls bind, which looks up twenty-three children of the ConstraintLayout root by id in
 * a fixed order and throws on the first one absent. Three children are included layouts. bind
 * finds each of these as a plain View and wraps it in that layout's binding class, so callers
 * reach their inner views through a nested binding object.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.jalrorex.kds.view.OrderTypeSelectorView;
import com.jalrorex.panywhere.presentation.databinding.ActiveTicketCardDetailsBinding;
import com.jalrorex.panywhere.presentation.databinding.ReaderInstructionViewBinding;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

@SuppressWarnings("all")
public final class FragmentSellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds a binding for an included layout, not the included root view itself. bind created it
   * from the view found under R.id.activeTicketDetails.
   */
  @NonNull
  public final ActiveTicketCardDetailsBinding activeTicketDetails;

  /**
   * Kept as a plain View, so callers get only View methods on it without a cast.
   */
  @NonNull
  public final View borderLine;

  @NonNull
  public final FrameLayout cartButton;

  @NonNull
  public final TextView cartQuantity;

  @NonNull
  public final TextView cartTotalTextView;

  @NonNull
  public final TextView chargeButtonText;

  @NonNull
  public final Button createTicketButton;

  @NonNull
  public final ImageView emptyContentImageView;

  @NonNull
  public final LinearLayout emptyContentLayout;

  @NonNull
  public final TextView emptyContentTextLong;

  @NonNull
  public final TextView emptyContentTextShort;

  @NonNull
  public final LinearLayout expressDiscountButton;

  @NonNull
  public final LinearLayout expressSaleButton;

  @NonNull
  public final LinearLayout headerButtonsLL;

  @NonNull
  public final RecyclerView itemRecyclerList;

  @NonNull
  public final OrderTypeSelectorView orderTypeSelector;

  @NonNull
  public final LinearLayout otherItemOptionsLL;

  /**
   * Nested binding for an include. It is separate from readerInstructionViewContainer, which bind
   * looks up as its own LinearLayout.
   */
  @NonNull
  public final ReaderInstructionViewBinding readerInstructionView;

  @NonNull
  public final LinearLayout readerInstructionViewContainer;

  @NonNull
  public final LinearLayout saleHeader;

  /**
   * Nested binding for the view with id test_drive_banner. The id uses underscores while the field
   * is camel case, so searching layout files for the field name will not find the id.
   */
  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final LinearLayout ticketsButton;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Called only from bind, once every lookup has succeeded. The parameter order matches the field
   * order, so adding a view means changing the parameter list, the assignments and the call in
   * bind together.
   */
  private FragmentSellBinding(@NonNull ConstraintLayout rootView,
      @NonNull ActiveTicketCardDetailsBinding activeTicketDetails, @NonNull View borderLine,
      @NonNull FrameLayout cartButton, @NonNull TextView cartQuantity,
      @NonNull TextView cartTotalTextView, @NonNull TextView chargeButtonText,
      @NonNull Button createTicketButton, @NonNull ImageView emptyContentImageView,
      @NonNull LinearLayout emptyContentLayout, @NonNull TextView emptyContentTextLong,
      @NonNull TextView emptyContentTextShort, @NonNull LinearLayout expressDiscountButton,
      @NonNull LinearLayout expressSaleButton, @NonNull LinearLayout headerButtonsLL,
      @NonNull RecyclerView itemRecyclerList,
      @NonNull OrderTypeSelectorView orderTypeSelector,
      @NonNull LinearLayout otherItemOptionsLL,
      @NonNull ReaderInstructionViewBinding readerInstructionView,
      @NonNull LinearLayout readerInstructionViewContainer, @NonNull LinearLayout saleHeader,
      @NonNull TestDriveBannerLayoutBinding testDriveBanner, @NonNull LinearLayout ticketsButton,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.activeTicketDetails = activeTicketDetails;
    this.borderLine = borderLine;
    this.cartButton = cartButton;
    this.cartQuantity = cartQuantity;
    this.cartTotalTextView = cartTotalTextView;
    this.chargeButtonText = chargeButtonText;
    this.createTicketButton = createTicketButton;
    this.emptyContentImageView = emptyContentImageView;
    this.emptyContentLayout = emptyContentLayout;
    this.emptyContentTextLong = emptyContentTextLong;
    this.emptyContentTextShort = emptyContentTextShort;
    this.expressDiscountButton = expressDiscountButton;
    this.expressSaleButton = expressSaleButton;
    this.headerButtonsLL = headerButtonsLL;
    this.itemRecyclerList = itemRecyclerList;
    this.orderTypeSelector = orderTypeSelector;
    this.otherItemOptionsLL = otherItemOptionsLL;
    this.readerInstructionView = readerInstructionView;
    this.readerInstructionViewContainer = readerInstructionViewContainer;
    this.saleHeader = saleHeader;
    this.testDriveBanner = testDriveBanner;
    this.ticketsButton = ticketsButton;
    this.toolbar = toolbar;
  }

  /**
   * Narrows the View type declared by ViewBinding to ConstraintLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container and is not
   * attached.
   */
  @NonNull
  public static FragmentSellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater create layout params from parent without adding
    // the view. The addView below attaches it only when attachToParent is true, and that case
    // requires a non-null parent or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_sell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSellBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the exception can name the first missing view.
    int id;
    // A break skips the constructor call and reaches the error path with id set to the failed
    // lookup. For example, if cartQuantity is missing, activeTicketDetails, borderLine and
    // cartButton are found, id becomes R.id.cartQuantity, the break runs, and the exception names
    // that id. Later views are never looked up.
    missingId: {
      id = R.id.activeTicketDetails;
      View activeTicketDetails = ViewBindings.findChildViewById(rootView, id);
      if (activeTicketDetails == null) {
        break missingId;
      }
      // The include is found as a plain View and handed to its binding's bind before the next
      // lookup. The nested binding is built even if a later lookup fails and the whole bind then
      // throws.
      ActiveTicketCardDetailsBinding binding_activeTicketDetails = ActiveTicketCardDetailsBinding.bind(activeTicketDetails);

      id = R.id.borderLine;
      View borderLine = ViewBindings.findChildViewById(rootView, id);
      if (borderLine == null) {
        break missingId;
      }

      id = R.id.cartButton;
      FrameLayout cartButton = ViewBindings.findChildViewById(rootView, id);
      if (cartButton == null) {
        break missingId;
      }

      id = R.id.cartQuantity;
      TextView cartQuantity = ViewBindings.findChildViewById(rootView, id);
      if (cartQuantity == null) {
        break missingId;
      }

      id = R.id.cartTotalTextView;
      TextView cartTotalTextView = ViewBindings.findChildViewById(rootView, id);
      if (cartTotalTextView == null) {
        break missingId;
      }

      id = R.id.chargeButtonText;
      TextView chargeButtonText = ViewBindings.findChildViewById(rootView, id);
      if (chargeButtonText == null) {
        break missingId;
      }

      id = R.id.createTicketButton;
      Button createTicketButton = ViewBindings.findChildViewById(rootView, id);
      if (createTicketButton == null) {
        break missingId;
      }

      id = R.id.emptyContentImageView;
      ImageView emptyContentImageView = ViewBindings.findChildViewById(rootView, id);
      if (emptyContentImageView == null) {
        break missingId;
      }

      id = R.id.emptyContentLayout;
      LinearLayout emptyContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyContentLayout == null) {
        break missingId;
      }

      id = R.id.emptyContentTextLong;
      TextView emptyContentTextLong = ViewBindings.findChildViewById(rootView, id);
      if (emptyContentTextLong == null) {
        break missingId;
      }

      id = R.id.emptyContentTextShort;
      TextView emptyContentTextShort = ViewBindings.findChildViewById(rootView, id);
      if (emptyContentTextShort == null) {
        break missingId;
      }

      id = R.id.expressDiscountButton;
      LinearLayout expressDiscountButton = ViewBindings.findChildViewById(rootView, id);
      if (expressDiscountButton == null) {
        break missingId;
      }

      id = R.id.expressSaleButton;
      LinearLayout expressSaleButton = ViewBindings.findChildViewById(rootView, id);
      if (expressSaleButton == null) {
        break missingId;
      }

      id = R.id.headerButtonsLL;
      LinearLayout headerButtonsLL = ViewBindings.findChildViewById(rootView, id);
      if (headerButtonsLL == null) {
        break missingId;
      }

      id = R.id.itemRecyclerList;
      RecyclerView itemRecyclerList = ViewBindings.findChildViewById(rootView, id);
      if (itemRecyclerList == null) {
        break missingId;
      }

      id = R.id.orderTypeSelector;
      OrderTypeSelectorView orderTypeSelector = ViewBindings.findChildViewById(rootView, id);
      if (orderTypeSelector == null) {
        break missingId;
      }

      id = R.id.otherItemOptionsLL;
      LinearLayout otherItemOptionsLL = ViewBindings.findChildViewById(rootView, id);
      if (otherItemOptionsLL == null) {
        break missingId;
      }

      id = R.id.readerInstructionView;
      View readerInstructionView = ViewBindings.findChildViewById(rootView, id);
      if (readerInstructionView == null) {
        break missingId;
      }
      // Same wrapping for the reader instruction include. Its container is looked up separately
      // next, so both the include and the container must be present.
      ReaderInstructionViewBinding binding_readerInstructionView = ReaderInstructionViewBinding.bind(readerInstructionView);

      id = R.id.readerInstructionViewContainer;
      LinearLayout readerInstructionViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (readerInstructionViewContainer == null) {
        break missingId;
      }

      id = R.id.saleHeader;
      LinearLayout saleHeader = ViewBindings.findChildViewById(rootView, id);
      if (saleHeader == null) {
        break missingId;
      }

      // The lookup uses R.id.test_drive_banner, so a failure at this step names that underscored
      // id rather than testDriveBanner.
      id = R.id.test_drive_banner;
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBanner == null) {
        break missingId;
      }
      TestDriveBannerLayoutBinding binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);

      id = R.id.ticketsButton;
      LinearLayout ticketsButton = ViewBindings.findChildViewById(rootView, id);
      if (ticketsButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here. A root of another type passes all the
      // lookups and then throws ClassCastException.
      return new FragmentSellBinding((ConstraintLayout) rootView, binding_activeTicketDetails,
          borderLine, cartButton, cartQuantity, cartTotalTextView, chargeButtonText,
          createTicketButton, emptyContentImageView, emptyContentLayout, emptyContentTextLong,
          emptyContentTextShort, expressDiscountButton, expressSaleButton, headerButtonsLL,
          itemRecyclerList, orderTypeSelector, otherItemOptionsLL, binding_readerInstructionView,
          readerInstructionViewContainer, saleHeader, binding_testDriveBanner, ticketsButton,
          toolbar);
    }
    // getResourceName turns the last id tried into a readable name, such as package:id/toolbar,
    // for the exception. id always holds a value here because every break follows an assignment to
    // it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
