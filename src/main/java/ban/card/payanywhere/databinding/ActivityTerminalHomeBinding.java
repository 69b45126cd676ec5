/*
 * Exposes the views of the terminal home layout, whose root is a DrawerLayout, as typed fields.
 * inflate builds the layout and passes its root to bind, which fills the fields and calls the
 * private constructor. Only the left navigation drawer and the sell fragment container are
 * required. The cart container and every payment TextView are looked up without a check and stay
 * null wherever the layout does not define them, so callers must test them before use.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class ActivityTerminalHomeBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @Nullable
  public final TextView applePayView;

  @Nullable
  public final FrameLayout cartFragmentContainer;

  @Nullable
  public final TextView cashView;

  @Nullable
  public final TextView citiPayView;

  @Nullable
  public final TextView creditPayView;

  @Nullable
  public final TextView debitView;

  /**
   * Same object as the root returned by getRoot; bind takes it from the root and does not look it
   * up by ID.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @Nullable
  public final TextView ebtSnapView;

  @Nullable
  public final TextView giftCardView;

  @NonNull
  public final FragmentContainerView leftNavigationDrawer;

  @Nullable
  public final TextView manualKeyView;

  @Nullable
  public final TextView morePayTypesView;

  @Nullable
  public final TextView samsungPayView;

  @NonNull
  public final FrameLayout sellFragmentContainer;

  private ActivityTerminalHomeBinding(@NonNull DrawerLayout rootView,
      @Nullable TextView applePayView, @Nullable FrameLayout cartFragmentContainer,
      @Nullable TextView cashView, @Nullable TextView citiPayView,
      @Nullable TextView creditPayView, @Nullable TextView debitView,
      @NonNull DrawerLayout drawerLayout, @Nullable TextView ebtSnapView,
      @Nullable TextView giftCardView, @NonNull FragmentContainerView leftNavigationDrawer,
      @Nullable TextView manualKeyView, @Nullable TextView morePayTypesView,
      @Nullable TextView samsungPayView, @NonNull FrameLayout sellFragmentContainer) {
    this.rootView = rootView;
    this.applePayView = applePayView;
    this.cartFragmentContainer = cartFragmentContainer;
    this.cashView = cashView;
    this.citiPayView = citiPayView;
    this.creditPayView = creditPayView;
    this.debitView = debitView;
    this.drawerLayout = drawerLayout;
    this.ebtSnapView = ebtSnapView;
    this.giftCardView = giftCardView;
    this.leftNavigationDrawer = leftNavigationDrawer;
    this.manualKeyView = manualKeyView;
    this.morePayTypesView = morePayTypesView;
    this.samsungPayView = samsungPayView;
    this.sellFragmentContainer = sellFragmentContainer;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTerminalHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTerminalHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params to the inflated root; when attachToParent is true the
    // root is added by hand and parent must be non-null.
    View root = inflater.inflate(R.layout.activity_terminal_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTerminalHomeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Optional lookups pass their ID directly and never touch id. When the block is left early,
      // id therefore still holds the required ID that was not found.
      TextView applePayView = ViewBindings.findChildViewById(rootView, R.id.apple_pay_view);

      FrameLayout cartFragmentContainer = ViewBindings.findChildViewById(rootView, R.id.cartFragmentContainer);

      TextView cashView = ViewBindings.findChildViewById(rootView, R.id.cash_view);

      TextView citiPayView = ViewBindings.findChildViewById(rootView, R.id.citi_pay_view);

      TextView creditPayView = ViewBindings.findChildViewById(rootView, R.id.credit_pay_view);

      TextView debitView = ViewBindings.findChildViewById(rootView, R.id.debit_view);

      // The root doubles as the drawer, so this cast and the one in the constructor call both
      // require the layout root to be a DrawerLayout, or a ClassCastException is thrown.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      TextView ebtSnapView = ViewBindings.findChildViewById(rootView, R.id.ebt_snap_view);

      TextView giftCardView = ViewBindings.findChildViewById(rootView, R.id.gift_card_view);

      id = R.id.left_navigation_drawer;
      FragmentContainerView leftNavigationDrawer = ViewBindings.findChildViewById(rootView, id);
      // A missing drawer container breaks out with id set to R.id.left_navigation_drawer, so the
      // exception below names that resource.
      if (leftNavigationDrawer == null) {
        break missingId;
      }

      TextView manualKeyView = ViewBindings.findChildViewById(rootView, R.id.manual_key_view);

      TextView morePayTypesView = ViewBindings.findChildViewById(rootView, R.id.more_pay_types_view);

      TextView samsungPayView = ViewBindings.findChildViewById(rootView, R.id.samsung_pay_view);

      // Checked last, so it is reported only when the drawer container was found.
      id = R.id.sellFragmentContainer;
      FrameLayout sellFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (sellFragmentContainer == null) {
        break missingId;
      }

      return new ActivityTerminalHomeBinding((DrawerLayout) rootView, applePayView,
          cartFragmentContainer, cashView, citiPayView, creditPayView, debitView, drawerLayout,
          ebtSnapView, giftCardView, leftNavigationDrawer, manualKeyView, morePayTypesView,
          samsungPayView, sellFragmentContainer);
    }
    // getResourceName gives the full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
