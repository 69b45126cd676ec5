/*
 * Binds the activity_cashdiscount_addendum layout. inflate creates it and passes the root to bind,
 * which finds a button, a text view and a toolbar by id and throws naming the first one absent, so
 * a returned instance has all three set.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;

public final class ActivityCashdiscountAddendumBinding implements ViewBinding {
  /**
   * Kept as a plain View and never cast, so bind accepts a root of any type that contains the
   * three ids.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final Button agreeAddendumButton;

  @NonNull
  public final TextView agreementContentTV;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityCashdiscountAddendumBinding(@NonNull View rootView,
      @NonNull Button agreeAddendumButton, @NonNull TextView agreementContentTV,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.agreeAddendumButton = agreeAddendumButton;
    this.agreementContentTV = agreementContentTV;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCashdiscountAddendumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCashdiscountAddendumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the returned view is the layout's own root. It is added to the parent
    // only when asked, and in that case the parent must be non-null.
    View root = inflater.inflate(R.layout.activity_cashdiscount_addendum, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCashdiscountAddendumBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so the error below can name the missing view.
    int id;
    // The code after this block runs only through a break. On success, the return inside the block
    // exits first, and lookups run in field order.
    missingId: {
      id = R.id.agreeAddendumButton;
      Button agreeAddendumButton = ViewBindings.findChildViewById(rootView, id);
      if (agreeAddendumButton == null) {
        break missingId;
      }

      id = R.id.agreementContentTV;
      TextView agreementContentTV = ViewBindings.findChildViewById(rootView, id);
      if (agreementContentTV == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityCashdiscountAddendumBinding(rootView, agreeAddendumButton,
          agreementContentTV, toolbar);
    }
    // Here id is the lookup that failed, and getResourceName turns it into a package:id/name
    // string so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
