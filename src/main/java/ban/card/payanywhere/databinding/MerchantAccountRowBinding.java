/*
 * Binds one merchant account row to typed fields: five TextViews, a RadioButton and two
 * LinearLayouts. The inflate overloads build R.layout.merchant_account_row and send its root to
 * bind. bind finds each required child by id in a fixed order and throws with the name of the
 * first one missing. accountLayout is not looked up; it is the row's root view.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class MerchantAccountRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView accountAddress1;

  @NonNull
  public final TextView accountAddress2;

  /**
   * Same object as rootView, so changes made through accountLayout apply to the whole row.
   */
  @NonNull
  public final LinearLayout accountLayout;

  @NonNull
  public final TextView accountMid;

  @NonNull
  public final TextView accountName;

  @NonNull
  public final TextView accountPhone;

  @NonNull
  public final RadioButton accountSelected;

  @NonNull
  public final LinearLayout accountSelectedInfo;

  private MerchantAccountRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView accountAddress1, @NonNull TextView accountAddress2,
      @NonNull LinearLayout accountLayout, @NonNull TextView accountMid,
      @NonNull TextView accountName, @NonNull TextView accountPhone,
      @NonNull RadioButton accountSelected, @NonNull LinearLayout accountSelectedInfo) {
    this.rootView = rootView;
    this.accountAddress1 = accountAddress1;
    this.accountAddress2 = accountAddress2;
    this.accountLayout = accountLayout;
    this.accountMid = accountMid;
    this.accountName = accountName;
    this.accountPhone = accountPhone;
    this.accountSelected = accountSelected;
    this.accountSelectedInfo = accountSelectedInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MerchantAccountRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MerchantAccountRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the inflater returns the row root rather than parent, which is what bind
    // needs. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.merchant_account_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MerchantAccountRowBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    // id is updated before every lookup, so the value in id at a break is the view that was not
    // found. For example, with accountName missing, id is R.id.accountName and the lookups from
    // accountPhone onward are skipped.
    missingId: {
      id = R.id.accountAddress1;
      TextView accountAddress1 = ViewBindings.findChildViewById(rootView, id);
      if (accountAddress1 == null) {
        break missingId;
      }

      id = R.id.accountAddress2;
      TextView accountAddress2 = ViewBindings.findChildViewById(rootView, id);
      if (accountAddress2 == null) {
        break missingId;
      }

      // The root itself serves as accountLayout, so no lookup is needed. id keeps
      // R.id.accountAddress2 until the next step sets R.id.accountMid, so no break can report the
      // wrong view.
      LinearLayout accountLayout = (LinearLayout) rootView;

      id = R.id.accountMid;
      TextView accountMid = ViewBindings.findChildViewById(rootView, id);
      if (accountMid == null) {
        break missingId;
      }

      id = R.id.accountName;
      TextView accountName = ViewBindings.findChildViewById(rootView, id);
      if (accountName == null) {
        break missingId;
      }

      id = R.id.accountPhone;
      TextView accountPhone = ViewBindings.findChildViewById(rootView, id);
      if (accountPhone == null) {
        break missingId;
      }

      id = R.id.accountSelected;
      RadioButton accountSelected = ViewBindings.findChildViewById(rootView, id);
      if (accountSelected == null) {
        break missingId;
      }

      id = R.id.accountSelectedInfo;
      LinearLayout accountSelectedInfo = ViewBindings.findChildViewById(rootView, id);
      if (accountSelectedInfo == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once as accountLayout. A root that is not a
      // LinearLayout would already have failed at the earlier cast.
      return new MerchantAccountRowBinding((LinearLayout) rootView, accountAddress1, accountAddress2,
          accountLayout, accountMid, accountName, accountPhone, accountSelected,
          accountSelectedInfo);
    }
    // Builds a readable package:type/entry name from the numeric id for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
