/*
 * Binds the add-discount screen's layout, rooted at a LinearLayout, to typed fields. inflate
 * builds the tree from R.layout.fragment_add_discount and passes its root to bind, which finds
 * each required child by id. Two children, the amount type toggle and the test-drive banner, are
 * included layouts and are stored as their own bindings instead of raw views. A missing child
 * stops binding with a NullPointerException naming its id, so a returned binding has every field
 * set.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;
import com.jalrorex.view.ColorPickerPalette;
import com.jalrorex.view.CustomDiscountEditText;

public final class FragmentAddDiscountBinding implements ViewBinding {
  /**
   * What getRoot returns; bind casts the view it receives to LinearLayout, so the layout's root
   * must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Binding of the included toggle layout; its inner views are reached through it rather than
   * through this class.
   */
  @NonNull
  public final AmountTypeToggleBinding amountTypeToggle;

  @NonNull
  public final ColorPickerPalette categoryColorPickerPanel;

  @NonNull
  public final ImageView discountImage;

  @NonNull
  public final EditText discountName;

  @NonNull
  public final CustomDiscountEditText editTextExpressDiscount;

  @NonNull
  public final RelativeLayout imageContainer;

  @NonNull
  public final ImageView imageViewSelectDiscountColorDot;

  @NonNull
  public final Button saveDiscountButton;

  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private: only bind calls this, once all lookups have succeeded.
   */
  private FragmentAddDiscountBinding(@NonNull LinearLayout rootView,
      @NonNull AmountTypeToggleBinding amountTypeToggle,
      @NonNull ColorPickerPalette categoryColorPickerPanel, @NonNull ImageView discountImage,
      @NonNull EditText discountName, @NonNull CustomDiscountEditText editTextExpressDiscount,
      @NonNull RelativeLayout imageContainer, @NonNull ImageView imageViewSelectDiscountColorDot,
      @NonNull Button saveDiscountButton, @NonNull TestDriveBannerLayoutBinding testDriveBanner,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.amountTypeToggle = amountTypeToggle;
    this.categoryColorPickerPanel = categoryColorPickerPanel;
    this.discountImage = discountImage;
    this.discountName = discountName;
    this.editTextExpressDiscount = editTextExpressDiscount;
    this.imageContainer = imageContainer;
    this.imageViewSelectDiscountColorDot = imageViewSelectDiscountColorDot;
    this.saveDiscountButton = saveDiscountButton;
    this.testDriveBanner = testDriveBanner;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddDiscountBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddDiscountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the inflater returns the inflated root rather than the parent. Attaching
    // happens manually afterwards, which requires parent to be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_add_discount, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddDiscountBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so the error names the one that is missing.
    int id;
    // Checks run in the order written, and the first failure is the one reported. The toggle is
    // checked first, so a layout missing both it and the toolbar reports amountTypeToggle.
    missingId: {
      id = R.id.amountTypeToggle;
      View amountTypeToggle = ViewBindings.findChildViewById(rootView, id);
      if (amountTypeToggle == null) {
        break missingId;
      }
      // The toggle's binding is created before any later lookup, so this call runs even when a
      // later id turns out missing and the method then throws.
      AmountTypeToggleBinding binding_amountTypeToggle = AmountTypeToggleBinding.bind(amountTypeToggle);

      id = R.id.category_color_picker_panel;
      ColorPickerPalette categoryColorPickerPanel = ViewBindings.findChildViewById(rootView, id);
      if (categoryColorPickerPanel == null) {
        break missingId;
      }

      id = R.id.discountImage;
      ImageView discountImage = ViewBindings.findChildViewById(rootView, id);
      if (discountImage == null) {
        break missingId;
      }

      id = R.id.discountName;
      EditText discountName = ViewBindings.findChildViewById(rootView, id);
      if (discountName == null) {
        break missingId;
      }

      id = R.id.editTextExpressDiscount;
      CustomDiscountEditText editTextExpressDiscount = ViewBindings.findChildViewById(rootView, id);
      if (editTextExpressDiscount == null) {
        break missingId;
      }

      id = R.id.imageContainer;
      RelativeLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.imageViewSelectDiscountColorDot;
      ImageView imageViewSelectDiscountColorDot = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSelectDiscountColorDot == null) {
        break missingId;
      }

      id = R.id.saveDiscountButton;
      Button saveDiscountButton = ViewBindings.findChildViewById(rootView, id);
      if (saveDiscountButton == null) {
        break missingId;
      }

      id = R.id.test_drive_banner;
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBanner == null) {
        break missingId;
      }
      // The banner's view is wrapped in its binding right after it is found; only the toolbar
      // lookup follows.
      TestDriveBannerLayoutBinding binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast ties this binding to a layout whose root is a LinearLayout; any other root type
      // fails here with a ClassCastException.
      return new FragmentAddDiscountBinding((LinearLayout) rootView, binding_amountTypeToggle,
          categoryColorPickerPanel, discountImage, discountName, editTextExpressDiscount,
          imageContainer, imageViewSelectDiscountColorDot, saveDiscountButton, binding_testDriveBanner,
          toolbar);
    }
    // Reached only by a break, with id holding the lookup that failed. For a missing toolbar, the
    // message ends with the resource name of R.id.toolbar in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
