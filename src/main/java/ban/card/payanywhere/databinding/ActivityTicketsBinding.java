/*
 * Holds typed references to the views of the R.layout.activity_tickets layout: switches with their
 * containers and titles, a RecyclerView list, description texts, the included banner and the
 * toolbar. inflate builds the layout and hands the root to bind; bind can also be called on an
 * existing tree. bind looks up seventeen views that must be present, stopping with a
 * NullPointerException at the first one that is absent. It also looks up four views that may be
 * absent and stores them as null without failing. Callers therefore have to null-check
 * createNewSetContainer, enableTicketsDescription, leftSpacer and rightSpacer, while every other
 * field is set on any returned object.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

public final class ActivityTicketsBinding implements ViewBinding {
  /**
   * Top ConstraintLayout, obtained by casting the view given to bind after all children have been
   * found.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView createISTV;

  /**
   * May be null: bind looks it up without a check, so code that uses it must test for null first.
   */
  @Nullable
  public final ConstraintLayout createNewSetContainer;

  @NonNull
  public final TextView createNewSetDescription;

  @NonNull
  public final TextView createNewSetTitle;

  @NonNull
  public final ConstraintLayout enableOrderReadySmsNotificationsContainer;

  /**
   * Only the reference is held; the binding sets no checked state or listener on this switch.
   */
  @NonNull
  public final SwitchCompat enableOrderReadySmsNotificationsSwitch;

  @NonNull
  public final TextView enableTicketTabWithPriceTitle;

  @NonNull
  public final TextView enableTicketTitle;

  @NonNull
  public final ConstraintLayout enableTicketsContainer;

  /**
   * May be null, like createNewSetContainer; bind stores whatever the lookup returns.
   */
  @Nullable
  public final TextView enableTicketsDescription;

  @NonNull
  public final SwitchCompat enableTicketsSwitch;

  @NonNull
  public final ConstraintLayout enableTicketsTabWithPriceContainer;

  @NonNull
  public final SwitchCompat enableTicketsTabWithPriceSwitch;

  /**
   * The binding attaches no adapter, so the caller must set one before this list can show any
   * rows.
   */
  @NonNull
  public final RecyclerView identifierSetListView;

  @NonNull
  public final TextView identifierSetsTitle;

  /**
   * Typed as plain View, so bind accepts any view class with this id, and only View methods are
   * available without a cast.
   */
  @NonNull
  public final View identifiersContainer;

  /**
   * May be null; bind stores the lookup result without a check.
   */
  @Nullable
  public final View leftSpacer;

  @NonNull
  public final TextView orderReadySmsNotificationsTitle;

  /**
   * May be null; bind stores the lookup result without a check.
   */
  @Nullable
  public final View rightSpacer;

  /**
   * Nested binding built from the included banner view after that view is found.
   */
  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityTicketsBinding(@NonNull ConstraintLayout rootView, @NonNull TextView createISTV,
      @Nullable ConstraintLayout createNewSetContainer,
      @NonNull TextView createNewSetDescription, @NonNull TextView createNewSetTitle,
      @NonNull ConstraintLayout enableOrderReadySmsNotificationsContainer,
      @NonNull SwitchCompat enableOrderReadySmsNotificationsSwitch,
      @NonNull TextView enableTicketTabWithPriceTitle, @NonNull TextView enableTicketTitle,
      @NonNull ConstraintLayout enableTicketsContainer,
      @Nullable TextView enableTicketsDescription, @NonNull SwitchCompat enableTicketsSwitch,
      @NonNull ConstraintLayout enableTicketsTabWithPriceContainer,
      @NonNull SwitchCompat enableTicketsTabWithPriceSwitch,
      @NonNull RecyclerView identifierSetListView, @NonNull TextView identifierSetsTitle,
      @NonNull View identifiersContainer, @Nullable View leftSpacer,
      @NonNull TextView orderReadySmsNotificationsTitle, @Nullable View rightSpacer,
      @NonNull TestDriveBannerLayoutBinding testDriveBanner, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.createISTV = createISTV;
    this.createNewSetContainer = createNewSetContainer;
    this.createNewSetDescription = createNewSetDescription;
    this.createNewSetTitle = createNewSetTitle;
    this.enableOrderReadySmsNotificationsContainer = enableOrderReadySmsNotificationsContainer;
    this.enableOrderReadySmsNotificationsSwitch = enableOrderReadySmsNotificationsSwitch;
    this.enableTicketTabWithPriceTitle = enableTicketTabWithPriceTitle;
    this.enableTicketTitle = enableTicketTitle;
    this.enableTicketsContainer = enableTicketsContainer;
    this.enableTicketsDescription = enableTicketsDescription;
    this.enableTicketsSwitch = enableTicketsSwitch;
    this.enableTicketsTabWithPriceContainer = enableTicketsTabWithPriceContainer;
    this.enableTicketsTabWithPriceSwitch = enableTicketsTabWithPriceSwitch;
    this.identifierSetListView = identifierSetListView;
    this.identifierSetsTitle = identifierSetsTitle;
    this.identifiersContainer = identifiersContainer;
    this.leftSpacer = leftSpacer;
    this.orderReadySmsNotificationsTitle = orderReadySmsNotificationsTitle;
    this.rightSpacer = rightSpacer;
    this.testDriveBanner = testDriveBanner;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTicketsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from its layout_ attributes and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTicketsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always false here so the root itself comes back; parent is still used to build
    // the root's layout params.
    View root = inflater.inflate(R.layout.activity_tickets, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException at this call.
      parent.addView(root);
    }
    // If bind throws, the root stays added to parent when attachToParent was true.
    return bind(root);
  }

  @NonNull
  public static ActivityTicketsBinding bind(@NonNull View rootView) {
    // Breaks out to the error below with the id of the first required view that is missing;
    // optional views may be null.
    int id;
    missingId: {
      id = R.id.createISTV;
      // findChildViewById searches below rootView, not the root itself; a view of a different
      // class under this id fails with ClassCastException on assignment.
      TextView createISTV = ViewBindings.findChildViewById(rootView, id);
      if (createISTV == null) {
        break missingId;
      }

      // Optional lookup: it passes the id constant directly and leaves id unchanged, so an absent
      // container becomes null here and is never the id reported in the error.
      ConstraintLayout createNewSetContainer = ViewBindings.findChildViewById(rootView, R.id.create_new_set_container);

      id = R.id.create_new_set_description;
      TextView createNewSetDescription = ViewBindings.findChildViewById(rootView, id);
      if (createNewSetDescription == null) {
        break missingId;
      }

      id = R.id.create_new_set_title;
      TextView createNewSetTitle = ViewBindings.findChildViewById(rootView, id);
      if (createNewSetTitle == null) {
        break missingId;
      }

      id = R.id.enable_order_ready_sms_notifications_container;
      ConstraintLayout enableOrderReadySmsNotificationsContainer = ViewBindings.findChildViewById(rootView, id);
      if (enableOrderReadySmsNotificationsContainer == null) {
        break missingId;
      }

      id = R.id.enable_order_ready_sms_notifications_switch;
      SwitchCompat enableOrderReadySmsNotificationsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enableOrderReadySmsNotificationsSwitch == null) {
        break missingId;
      }

      id = R.id.enable_ticket_tab_with_price_title;
      TextView enableTicketTabWithPriceTitle = ViewBindings.findChildViewById(rootView, id);
      if (enableTicketTabWithPriceTitle == null) {
        break missingId;
      }

      id = R.id.enable_ticket_title;
      TextView enableTicketTitle = ViewBindings.findChildViewById(rootView, id);
      if (enableTicketTitle == null) {
        break missingId;
      }

      id = R.id.enable_tickets_container;
      ConstraintLayout enableTicketsContainer = ViewBindings.findChildViewById(rootView, id);
      if (enableTicketsContainer == null) {
        break missingId;
      }

      // Optional, like createNewSetContainer: null is kept and id keeps the last required value.
      TextView enableTicketsDescription = ViewBindings.findChildViewById(rootView, R.id.enable_tickets_description);

      id = R.id.enableTicketsSwitch;
      SwitchCompat enableTicketsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enableTicketsSwitch == null) {
        break missingId;
      }

      id = R.id.enable_tickets_tab_with_price_container;
      ConstraintLayout enableTicketsTabWithPriceContainer = ViewBindings.findChildViewById(rootView, id);
      if (enableTicketsTabWithPriceContainer == null) {
        break missingId;
      }

      id = R.id.enableTicketsTabWithPriceSwitch;
      SwitchCompat enableTicketsTabWithPriceSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enableTicketsTabWithPriceSwitch == null) {
        break missingId;
      }

      id = R.id.identifierSetListView;
      RecyclerView identifierSetListView = ViewBindings.findChildViewById(rootView, id);
      if (identifierSetListView == null) {
        break missingId;
      }

      id = R.id.identifier_sets_title;
      TextView identifierSetsTitle = ViewBindings.findChildViewById(rootView, id);
      if (identifierSetsTitle == null) {
        break missingId;
      }

      id = R.id.identifiers_container;
      // Accepted as any View type, so only its presence is checked.
      View identifiersContainer = ViewBindings.findChildViewById(rootView, id);
      if (identifiersContainer == null) {
        break missingId;
      }

      // Optional spacer; null when the layout has no such view.
      View leftSpacer = ViewBindings.findChildViewById(rootView, R.id.left_spacer);

      id = R.id.order_ready_sms_notifications_title;
      TextView orderReadySmsNotificationsTitle = ViewBindings.findChildViewById(rootView, id);
      if (orderReadySmsNotificationsTitle == null) {
        break missingId;
      }

      // Optional spacer, handled the same way as leftSpacer.
      View rightSpacer = ViewBindings.findChildViewById(rootView, R.id.right_spacer);

      id = R.id.test_drive_banner;
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBanner == null) {
        break missingId;
      }
      // Wrapping follows the null check, so the nested binding always gets a real view.
      TestDriveBannerLayoutBinding binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Only reached after all seventeen required checks pass; the four optional arguments may
      // still be null here.
      return new ActivityTicketsBinding((ConstraintLayout) rootView, createISTV,
          createNewSetContainer, createNewSetDescription, createNewSetTitle,
          enableOrderReadySmsNotificationsContainer, enableOrderReadySmsNotificationsSwitch,
          enableTicketTabWithPriceTitle, enableTicketTitle, enableTicketsContainer,
          enableTicketsDescription, enableTicketsSwitch, enableTicketsTabWithPriceContainer,
          enableTicketsTabWithPriceSwitch, identifierSetListView, identifierSetsTitle,
          identifiersContainer, leftSpacer, orderReadySmsNotificationsTitle, rightSpacer,
          binding_testDriveBanner, toolbar);
    }
    // Example: with both enable_tickets_container and toolbar absent, the break happens at the
    // first failed check, later lookups never run, and id still names enable_tickets_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
