/*
 * Holds typed references to the views of the fragment_create_customer layout, so callers reach
 * them without repeated id lookups. Both inflate overloads end in bind, and bind is the only path
 * to the private constructor. bind looks up each view by id and wraps two included layouts in
 * their own binding objects. A missing required view aborts binding with an exception naming its
 * resource, while the @Nullable views are stored as null when absent.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.panywhere.presentation.databinding.CustomerEmailRowBinding;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

/**
 * Every field is final and set once in the constructor, so an instance keeps pointing at the views
 * found when bind ran.
 */
public final class FragmentCreateCustomerBinding implements ViewBinding {
  /**
   * Kept as a plain View rather than a narrower layout type, so bind accepts any root without a
   * cast.
   */
  @NonNull
  private final View rootView;

  @Nullable
  public final ImageView customerImage;

  @Nullable
  public final TextView customerLabel;

  @NonNull
  public final LinearLayout emailAddressListContainer;

  @Nullable
  public final ImageView emailImage;

  @Nullable
  public final TextView emailLabel;

  @NonNull
  public final EditText firstNameEditText;

  @NonNull
  public final EditText lastNameEditText;

  @NonNull
  public final EditText mobileNumberEditText;

  @Nullable
  public final ImageView phoneImage;

  @Nullable
  public final TextView phoneLabel;

  /**
   * Nested binding built from the included view found at R.id.row_customer_email; reach that row's
   * children through this object.
   */
  @NonNull
  public final CustomerEmailRowBinding rowCustomerEmail;

  @NonNull
  public final Button saveButton;

  @Nullable
  public final ScrollView scrollView;

  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final MaterialToolbar toolbar;

  private FragmentCreateCustomerBinding(@NonNull View rootView, @Nullable ImageView customerImage,
      @Nullable TextView customerLabel, @NonNull LinearLayout emailAddressListContainer,
      @Nullable ImageView emailImage, @Nullable TextView emailLabel,
      @NonNull EditText firstNameEditText, @NonNull EditText lastNameEditText,
      @NonNull EditText mobileNumberEditText, @Nullable ImageView phoneImage,
      @Nullable TextView phoneLabel, @NonNull CustomerEmailRowBinding rowCustomerEmail,
      @NonNull Button saveButton, @Nullable ScrollView scrollView,
      @NonNull TestDriveBannerLayoutBinding testDriveBanner, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.customerImage = customerImage;
    this.customerLabel = customerLabel;
    this.emailAddressListContainer = emailAddressListContainer;
    this.emailImage = emailImage;
    this.emailLabel = emailLabel;
    this.firstNameEditText = firstNameEditText;
    this.lastNameEditText = lastNameEditText;
    this.mobileNumberEditText = mobileNumberEditText;
    this.phoneImage = phoneImage;
    this.phoneLabel = phoneLabel;
    this.rowCustomerEmail = rowCustomerEmail;
    this.saveButton = saveButton;
    this.scrollView = scrollView;
    this.testDriveBanner = testDriveBanner;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and stays
   * detached; the caller must add getRoot() to a view tree itself.
   */
  @NonNull
  public static FragmentCreateCustomerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCreateCustomerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout attributes become that parent's layout
    // parameters. Attaching is false here and done below, because inflate would otherwise return
    // the parent instead of the layout root that bind needs.
    View root = inflater.inflate(R.layout.fragment_create_customer, parent, false);
    // Precondition: parent must be non-null when attachToParent is true, since addView is called
    // on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCreateCustomerBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break out of this labeled block leaves id
    // holding the first missing required view; later lookups never run.
    missingId: {
      // Optional in some layout variants, so no null check
      id = R.id.customerImage;
      ImageView customerImage = ViewBindings.findChildViewById(rootView, id);

      id = R.id.customerLabel;
      TextView customerLabel = ViewBindings.findChildViewById(rootView, id);

      id = R.id.emailAddressListContainer;
      LinearLayout emailAddressListContainer = ViewBindings.findChildViewById(rootView, id);
      // Example: if this container is absent, control leaves the block with id equal to
      // R.id.emailAddressListContainer, and the thrown message names that resource.
      if (emailAddressListContainer == null) {
        break missingId;
      }

      id = R.id.emailImage;
      ImageView emailImage = ViewBindings.findChildViewById(rootView, id);

      id = R.id.emailLabel;
      TextView emailLabel = ViewBindings.findChildViewById(rootView, id);

      id = R.id.firstNameEditText;
      EditText firstNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (firstNameEditText == null) {
        break missingId;
      }

      id = R.id.lastNameEditText;
      EditText lastNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (lastNameEditText == null) {
        break missingId;
      }

      id = R.id.mobileNumberEditText;
      EditText mobileNumberEditText = ViewBindings.findChildViewById(rootView, id);
      if (mobileNumberEditText == null) {
        break missingId;
      }

      id = R.id.phoneImage;
      ImageView phoneImage = ViewBindings.findChildViewById(rootView, id);

      id = R.id.phoneLabel;
      TextView phoneLabel = ViewBindings.findChildViewById(rootView, id);

      id = R.id.row_customer_email;
      View rowCustomerEmail = ViewBindings.findChildViewById(rootView, id);
      if (rowCustomerEmail == null) {
        break missingId;
      }
      CustomerEmailRowBinding binding_rowCustomerEmail = CustomerEmailRowBinding.bind(rowCustomerEmail);

      id = R.id.saveButton;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);

      id = R.id.test_drive_banner;
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBanner == null) {
        break missingId;
      }
      TestDriveBannerLayoutBinding binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when every required lookup succeeded; the nullable views are passed on as
      // found, null or not.
      return new FragmentCreateCustomerBinding(rootView, customerImage, customerLabel,
          emailAddressListContainer, emailImage, emailLabel, firstNameEditText, lastNameEditText,
          mobileNumberEditText, phoneImage, phoneLabel, binding_rowCustomerEmail, saveButton,
          scrollView, binding_testDriveBanner, toolbar);
    }
    // getResourceName gives the full package:id/entry name, which is the layout id, such as
    // row_customer_email, rather than the field name.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means callers never receive a partly bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
