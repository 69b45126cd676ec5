/*
 * Connects the fragment_print_receipt layout to typed references. inflate builds the view tree and
 * passes its root to bind. bind looks up six required children by ID, wraps the test_drive_banner
 * view in its own binding, and hands everything to the private constructor. Because bind is the
 * only caller of that constructor, any instance holds a found view for each field, and getRoot
 * returns the ConstraintLayout that the layout's top view must be.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

public final class FragmentPrintReceiptBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText printEditText;

  @NonNull
  public final Button printReceiptButton;

  @NonNull
  public final ImageView printerIcon;

  @NonNull
  public final TextView selectLabel;

  /**
   * Holds a nested binding rather than a raw view. It is built by
   * TestDriveBannerLayoutBinding.bind from the view found under R.id.test_drive_banner.
   */
  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final MaterialToolbar toolbar;

  private FragmentPrintReceiptBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText printEditText, @NonNull Button printReceiptButton,
      @NonNull ImageView printerIcon, @NonNull TextView selectLabel,
      @NonNull TestDriveBannerLayoutBinding testDriveBanner,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.printEditText = printEditText;
    this.printReceiptButton = printReceiptButton;
    this.printerIcon = printerIcon;
    this.selectLabel = selectLabel;
    this.testDriveBanner = testDriveBanner;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPrintReceiptBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes are not resolved against a container, and the
    // caller must place getRoot() into a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPrintReceiptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout's own root, not the parent,
    // which is what bind expects. A non-null parent still supplies matching layout params, and
    // addView attaches the root when asked.
    View root = inflater.inflate(R.layout.fragment_print_receipt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPrintReceiptBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so a break out of this block leaves id naming the first view
    // that was not found. Lookups run in a fixed order and stop at the first miss.
    missingId: {
      id = R.id.printEditText;
      // findChildViewById returns the declared type by generic inference, so a view of another
      // class under this ID fails here with ClassCastException rather than null.
      EditText printEditText = ViewBindings.findChildViewById(rootView, id);
      if (printEditText == null) {
        break missingId;
      }

      id = R.id.printReceiptButton;
      Button printReceiptButton = ViewBindings.findChildViewById(rootView, id);
      if (printReceiptButton == null) {
        break missingId;
      }

      id = R.id.printerIcon;
      ImageView printerIcon = ViewBindings.findChildViewById(rootView, id);
      if (printerIcon == null) {
        break missingId;
      }

      id = R.id.selectLabel;
      TextView selectLabel = ViewBindings.findChildViewById(rootView, id);
      if (selectLabel == null) {
        break missingId;
      }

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

      // The cast throws ClassCastException if the root given to bind is not a ConstraintLayout,
      // even when all six children were found.
      return new FragmentPrintReceiptBinding((ConstraintLayout) rootView, printEditText,
          printReceiptButton, printerIcon, selectLabel, binding_testDriveBanner, toolbar);
    }
    // Example: if selectLabel is absent, id still holds R.id.selectLabel, and getResourceName
    // turns it into a package:id/selectLabel style name that ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
