/*
 * Binds one membership list row, a LinearLayout with six required TextViews, to typed fields. Both
 * inflate overloads build the tree from R.layout.membership_list_row and pass its root to bind.
 * bind can also wrap a row view that was inflated elsewhere. It looks up the six views in a fixed
 * order and throws a NullPointerException naming the first id that is absent.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class MembershipListRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView membershipBrand;

  @NonNull
  public final TextView membershipDescription;

  @NonNull
  public final TextView membershipExpireDate;

  @NonNull
  public final TextView membershipTitle;

  @NonNull
  public final TextView membershipType;

  @NonNull
  public final TextView membershipValue;

  private MembershipListRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView membershipBrand, @NonNull TextView membershipDescription,
      @NonNull TextView membershipExpireDate, @NonNull TextView membershipTitle,
      @NonNull TextView membershipType, @NonNull TextView membershipValue) {
    this.rootView = rootView;
    this.membershipBrand = membershipBrand;
    this.membershipDescription = membershipDescription;
    this.membershipExpireDate = membershipExpireDate;
    this.membershipTitle = membershipTitle;
    this.membershipType = membershipType;
    this.membershipValue = membershipValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MembershipListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MembershipListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater build layout params from the parent while
    // still returning the row root. The row is attached afterwards only on request, which then
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.membership_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MembershipListRowBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    // Each step sets id, looks the view up below rootView and breaks on null, so after a break id
    // names the missing view. For example, a row holding every view except membershipType breaks
    // after the fifth lookup with id set to R.id.membershipType, and membershipValue is never
    // searched.
    missingId: {
      id = R.id.membershipBrand;
      TextView membershipBrand = ViewBindings.findChildViewById(rootView, id);
      if (membershipBrand == null) {
        break missingId;
      }

      id = R.id.membershipDescription;
      TextView membershipDescription = ViewBindings.findChildViewById(rootView, id);
      if (membershipDescription == null) {
        break missingId;
      }

      id = R.id.membershipExpireDate;
      TextView membershipExpireDate = ViewBindings.findChildViewById(rootView, id);
      if (membershipExpireDate == null) {
        break missingId;
      }

      id = R.id.membershipTitle;
      TextView membershipTitle = ViewBindings.findChildViewById(rootView, id);
      if (membershipTitle == null) {
        break missingId;
      }

      id = R.id.membershipType;
      TextView membershipType = ViewBindings.findChildViewById(rootView, id);
      if (membershipType == null) {
        break missingId;
      }

      id = R.id.membershipValue;
      TextView membershipValue = ViewBindings.findChildViewById(rootView, id);
      if (membershipValue == null) {
        break missingId;
      }

      // All six views were found, so the only remaining failure is the LinearLayout cast, which
      // throws ClassCastException if the row root has another type.
      return new MembershipListRowBinding((LinearLayout) rootView, membershipBrand,
          membershipDescription, membershipExpireDate, membershipTitle, membershipType,
          membershipValue);
    }
    // Reached only through a break; getResourceName gives the readable package:type/entry name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
