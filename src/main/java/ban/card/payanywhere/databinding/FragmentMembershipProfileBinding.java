/*
 * Gives typed access to the views of the fragment_membership_profile layout without repeated ID
 * lookups. Both inflate methods build the view tree and pass its root to bind. bind finds sixteen
 * required descendants and only then calls the private constructor, so a caller holding an already
 * inflated root can call bind directly. The finished object never changes, and getRoot returns the
 * same LinearLayout that bind received.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;

public final class FragmentMembershipProfileBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot; it is the object bind was given, cast to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every public field is final and set once by the constructor. bind reaches that constructor
   * only after every lookup returned non-null, so none of these references is null on a built
   * instance.
   */
  @NonNull
  public final Button applyCouponButton;

  @NonNull
  public final RelativeLayout applyCouponLayout;

  @NonNull
  public final LinearLayout contentView;

  @NonNull
  public final TextView emailTextView;

  @NonNull
  public final LinearLayout emailView;

  @NonNull
  public final TextView idTextView;

  @NonNull
  public final LinearLayout idView;

  @NonNull
  public final LinearLayout membershipBalanceLayout;

  @NonNull
  public final LinearLayout membershipInfoLayout;

  /**
   * Only the reference is stored; the binding sets neither an adapter nor a layout manager on this
   * list.
   */
  @NonNull
  public final RecyclerView membershipList;

  @NonNull
  public final LinearLayout membershipListLayout;

  @NonNull
  public final TextView membershipProfileApplyLabel;

  @NonNull
  public final TextView membershipsTextView;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final LinearLayout nameView;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private, so bind is the only way to build an instance. Arguments are stored unchanged: the
   * root comes first, then the children in the same alphabetical order as the lookups.
   */
  private FragmentMembershipProfileBinding(@NonNull LinearLayout rootView,
      @NonNull Button applyCouponButton, @NonNull RelativeLayout applyCouponLayout,
      @NonNull LinearLayout contentView, @NonNull TextView emailTextView,
      @NonNull LinearLayout emailView, @NonNull TextView idTextView, @NonNull LinearLayout idView,
      @NonNull LinearLayout membershipBalanceLayout, @NonNull LinearLayout membershipInfoLayout,
      @NonNull RecyclerView membershipList, @NonNull LinearLayout membershipListLayout,
      @NonNull TextView membershipProfileApplyLabel, @NonNull TextView membershipsTextView,
      @NonNull TextView nameTextView, @NonNull LinearLayout nameView,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.applyCouponButton = applyCouponButton;
    this.applyCouponLayout = applyCouponLayout;
    this.contentView = contentView;
    this.emailTextView = emailTextView;
    this.emailView = emailView;
    this.idTextView = idTextView;
    this.idView = idView;
    this.membershipBalanceLayout = membershipBalanceLayout;
    this.membershipInfoLayout = membershipInfoLayout;
    this.membershipList = membershipList;
    this.membershipListLayout = membershipListLayout;
    this.membershipProfileApplyLabel = membershipProfileApplyLabel;
    this.membershipsTextView = membershipsTextView;
    this.nameTextView = nameTextView;
    this.nameView = nameView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMembershipProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, so the root's
    // layout width and height attributes are not applied until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMembershipProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create matching layout params. Attachment is
    // always false here and done by hand below, which keeps the returned view the layout root;
    // otherwise the inflater would return the parent and the cast in bind would be applied to it.
    View root = inflater.inflate(R.layout.fragment_membership_profile, parent, false);
    if (attachToParent) {
      // Precondition: attachToParent true needs a non-null parent, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    // Attaching comes first, so if a required view is absent the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentMembershipProfileBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    // Each id assignment comes before its lookup, so when the block is left early, id still names
    // the view that was not found. IDs are checked in alphabetical order, so when several are
    // absent the one that sorts first is reported. A view found under an ID but of another class
    // throws ClassCastException at its assignment instead of breaking out.
    missingId: {
      id = R.id.applyCouponButton;
      Button applyCouponButton = ViewBindings.findChildViewById(rootView, id);
      if (applyCouponButton == null) {
        break missingId;
      }

      id = R.id.applyCouponLayout;
      RelativeLayout applyCouponLayout = ViewBindings.findChildViewById(rootView, id);
      if (applyCouponLayout == null) {
        break missingId;
      }

      id = R.id.contentView;
      LinearLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.emailTextView;
      TextView emailTextView = ViewBindings.findChildViewById(rootView, id);
      if (emailTextView == null) {
        break missingId;
      }

      id = R.id.emailView;
      LinearLayout emailView = ViewBindings.findChildViewById(rootView, id);
      if (emailView == null) {
        break missingId;
      }

      id = R.id.idTextView;
      TextView idTextView = ViewBindings.findChildViewById(rootView, id);
      if (idTextView == null) {
        break missingId;
      }

      id = R.id.idView;
      LinearLayout idView = ViewBindings.findChildViewById(rootView, id);
      if (idView == null) {
        break missingId;
      }

      id = R.id.membershipBalanceLayout;
      LinearLayout membershipBalanceLayout = ViewBindings.findChildViewById(rootView, id);
      if (membershipBalanceLayout == null) {
        break missingId;
      }

      id = R.id.membershipInfoLayout;
      LinearLayout membershipInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (membershipInfoLayout == null) {
        break missingId;
      }

      id = R.id.membershipList;
      RecyclerView membershipList = ViewBindings.findChildViewById(rootView, id);
      if (membershipList == null) {
        break missingId;
      }

      id = R.id.membershipListLayout;
      LinearLayout membershipListLayout = ViewBindings.findChildViewById(rootView, id);
      if (membershipListLayout == null) {
        break missingId;
      }

      id = R.id.membershipProfileApplyLabel;
      TextView membershipProfileApplyLabel = ViewBindings.findChildViewById(rootView, id);
      if (membershipProfileApplyLabel == null) {
        break missingId;
      }

      id = R.id.membershipsTextView;
      TextView membershipsTextView = ViewBindings.findChildViewById(rootView, id);
      if (membershipsTextView == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.nameView;
      LinearLayout nameView = ViewBindings.findChildViewById(rootView, id);
      if (nameView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded. A layout root that is not a LinearLayout
      // throws ClassCastException at this cast.
      return new FragmentMembershipProfileBinding((LinearLayout) rootView, applyCouponButton,
          applyCouponLayout, contentView, emailTextView, emailView, idTextView, idView,
          membershipBalanceLayout, membershipInfoLayout, membershipList, membershipListLayout,
          membershipProfileApplyLabel, membershipsTextView, nameTextView, nameView, toolbar);
    }
    // getResourceName returns the full package:type/entry name, so an absent contentView yields a
    // message ending in id/contentView. It throws Resources.NotFoundException if the ID is not a
    // known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
