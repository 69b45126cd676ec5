/*
 * Binds one layout's views to typed fields. These include an amount display, an item name field, a
 * category spinner, a tax checkbox and an add button, plus cart, header, keypad, reader
 * instruction and banner views that a given inflated layout may lack. bind splits the views into
 * required ones, whose absence aborts with an exception naming the first one missing, and optional
 * ones, stored as null when absent. Three optional entries are included sub-layouts that get their
 * own nested binding objects rather than plain views. Both inflate overloads end in bind.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.jalrorex.panywhere.presentation.databinding.ReaderInstructionViewBinding;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

public final class FragmentExpressSaleBinding implements ViewBinding {
  /**
   * Inflated root returned by getRoot; bind casts its argument to ConstraintLayout, so a root of
   * another type fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout amountContainer;

  @NonNull
  public final TextView amountTextView;

  @NonNull
  public final Button buttonAdd;

  @Nullable
  public final FrameLayout cartButton;

  @Nullable
  public final TextView cartQuantity;

  @Nullable
  public final TextView cartTotalTextView;

  @Nullable
  public final Button createTicketButton;

  @NonNull
  public final LinearLayout expressCategoryLayout;

  @NonNull
  public final EditText expressItemNameEditText;

  @NonNull
  public final View focusView;

  @Nullable
  public final LinearLayout headerBar;

  /**
   * Holds a nested binding for the keypad sub-layout rather than a View; null when no keypadLayout
   * view exists, otherwise built by SoftKeypadExpressBinding.bind on that view.
   */
  @Nullable
  public final SoftKeypadExpressBinding keypadLayout;

  @Nullable
  public final View nameDiv;

  /**
   * Nested binding for the reader instruction sub-layout, looked up separately from
   * readerInstructionViewContainer, so either one can be null while the other is set.
   */
  @Nullable
  public final ReaderInstructionViewBinding readerInstructionView;

  @Nullable
  public final FrameLayout readerInstructionViewContainer;

  @Nullable
  public final ConstraintLayout saleHeader;

  @Nullable
  public final TextView saleHeaderText;

  @NonNull
  public final Spinner selectCategory;

  @Nullable
  public final View spinnerDiv;

  @Nullable
  public final TextView taxLabel;

  @NonNull
  public final CheckBox taxSwitch;

  @NonNull
  public final LinearLayout taxableToggleLayout;

  /**
   * Nested binding built from the view whose id is test_drive_banner, which differs from this
   * field's camel-case name.
   */
  @Nullable
  public final TestDriveBannerLayoutBinding testDriveBanner;

  private FragmentExpressSaleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout amountContainer, @NonNull TextView amountTextView,
      @NonNull Button buttonAdd, @Nullable FrameLayout cartButton,
      @Nullable TextView cartQuantity, @Nullable TextView cartTotalTextView,
      @Nullable Button createTicketButton, @NonNull LinearLayout expressCategoryLayout,
      @NonNull EditText expressItemNameEditText, @NonNull View focusView,
      @Nullable LinearLayout headerBar, @Nullable SoftKeypadExpressBinding keypadLayout,
      @Nullable View nameDiv,
      @Nullable ReaderInstructionViewBinding readerInstructionView,
      @Nullable FrameLayout readerInstructionViewContainer,
      @Nullable ConstraintLayout saleHeader, @Nullable TextView saleHeaderText,
      @NonNull Spinner selectCategory, @Nullable View spinnerDiv,
      @Nullable TextView taxLabel, @NonNull CheckBox taxSwitch,
      @NonNull LinearLayout taxableToggleLayout,
      @Nullable TestDriveBannerLayoutBinding testDriveBanner) {
    this.rootView = rootView;
    this.amountContainer = amountContainer;
    this.amountTextView = amountTextView;
    this.buttonAdd = buttonAdd;
    this.cartButton = cartButton;
    this.cartQuantity = cartQuantity;
    this.cartTotalTextView = cartTotalTextView;
    this.createTicketButton = createTicketButton;
    this.expressCategoryLayout = expressCategoryLayout;
    this.expressItemNameEditText = expressItemNameEditText;
    this.focusView = focusView;
    this.headerBar = headerBar;
    this.keypadLayout = keypadLayout;
    this.nameDiv = nameDiv;
    this.readerInstructionView = readerInstructionView;
    this.readerInstructionViewContainer = readerInstructionViewContainer;
    this.saleHeader = saleHeader;
    this.saleHeaderText = saleHeaderText;
    this.selectCategory = selectCategory;
    this.spinnerDiv = spinnerDiv;
    this.taxLabel = taxLabel;
    this.taxSwitch = taxSwitch;
    this.taxableToggleLayout = taxableToggleLayout;
    this.testDriveBanner = testDriveBanner;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentExpressSaleBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with a null parent and no attaching, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentExpressSaleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed to the inflater and attaching is done below with addView, so parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_express_sale, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExpressSaleBinding bind(@NonNull View rootView) {
    // Views that exist only in some layout variants are optional and may be null.
    int id;
    // Only required views set id and may break out of this block; optional lookups pass their id
    // straight to findChildViewById, so id keeps the last required id and a missing optional view
    // never reaches the throw.
    missingId: {
      id = R.id.amountContainer;
      ConstraintLayout amountContainer = ViewBindings.findChildViewById(rootView, id);
      if (amountContainer == null) {
        break missingId;
      }

      id = R.id.amountTextView;
      TextView amountTextView = ViewBindings.findChildViewById(rootView, id);
      if (amountTextView == null) {
        break missingId;
      }

      id = R.id.buttonAdd;
      Button buttonAdd = ViewBindings.findChildViewById(rootView, id);
      if (buttonAdd == null) {
        break missingId;
      }

      // First optional lookup: a null result here simply becomes the field value instead of
      // causing a break.
      FrameLayout cartButton = ViewBindings.findChildViewById(rootView, R.id.cartButton);

      TextView cartQuantity = ViewBindings.findChildViewById(rootView, R.id.cartQuantity);

      TextView cartTotalTextView = ViewBindings.findChildViewById(rootView, R.id.cartTotalTextView);

      Button createTicketButton = ViewBindings.findChildViewById(rootView, R.id.createTicketButton);

      id = R.id.expressCategoryLayout;
      LinearLayout expressCategoryLayout = ViewBindings.findChildViewById(rootView, id);
      if (expressCategoryLayout == null) {
        break missingId;
      }

      id = R.id.expressItemNameEditText;
      EditText expressItemNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (expressItemNameEditText == null) {
        break missingId;
      }

      id = R.id.focusView;
      View focusView = ViewBindings.findChildViewById(rootView, id);
      if (focusView == null) {
        break missingId;
      }

      LinearLayout headerBar = ViewBindings.findChildViewById(rootView, R.id.headerBar);

      // Found as a plain View, then wrapped by the sub-layout's own bind only when present; any
      // exception thrown by that bind is not caught here and leaves this method.
      View keypadLayout = ViewBindings.findChildViewById(rootView, R.id.keypadLayout);
      SoftKeypadExpressBinding keypadLayout1;
      if (keypadLayout == null) {
        keypadLayout1 = null;
      } else {
        keypadLayout1 = SoftKeypadExpressBinding.bind(keypadLayout);
      }

      View nameDiv = ViewBindings.findChildViewById(rootView, R.id.nameDiv);

      // Same two-step pattern as keypadLayout: find the included view, then build its nested
      // binding only when it exists.
      View readerInstructionView = ViewBindings.findChildViewById(rootView, R.id.readerInstructionView);
      ReaderInstructionViewBinding readerInstructionView1;
      if (readerInstructionView == null) {
        readerInstructionView1 = null;
      } else {
        readerInstructionView1 = ReaderInstructionViewBinding.bind(readerInstructionView);
      }

      FrameLayout readerInstructionViewContainer = ViewBindings.findChildViewById(rootView,
          R.id.readerInstructionViewContainer);

      ConstraintLayout saleHeader = ViewBindings.findChildViewById(rootView, R.id.saleHeader);

      TextView saleHeaderText = ViewBindings.findChildViewById(rootView, R.id.saleHeaderText);

      // Required checks resume and keep declaration order, so if both the spinner and the tax
      // checkbox are absent, the message names selectCategory.
      id = R.id.selectCategory;
      Spinner selectCategory = ViewBindings.findChildViewById(rootView, id);
      if (selectCategory == null) {
        break missingId;
      }

      View spinnerDiv = ViewBindings.findChildViewById(rootView, R.id.spinnerDiv);

      TextView taxLabel = ViewBindings.findChildViewById(rootView, R.id.taxLabel);

      id = R.id.taxSwitch;
      CheckBox taxSwitch = ViewBindings.findChildViewById(rootView, id);
      if (taxSwitch == null) {
        break missingId;
      }

      id = R.id.taxableToggleLayout;
      LinearLayout taxableToggleLayout = ViewBindings.findChildViewById(rootView, id);
      if (taxableToggleLayout == null) {
        break missingId;
      }

      // The lookup uses the id test_drive_banner; the banner is the last view searched before the
      // instance is built.
      View testDriveBanner = ViewBindings.findChildViewById(rootView, R.id.test_drive_banner);
      TestDriveBannerLayoutBinding testDriveBanner1;
      if (testDriveBanner == null) {
        testDriveBanner1 = null;
      } else {
        testDriveBanner1 = TestDriveBannerLayoutBinding.bind(testDriveBanner);
      }

      // The nested bindings keypadLayout1, readerInstructionView1 and testDriveBanner1 are passed
      // here, not the raw views they were built from.
      return new FragmentExpressSaleBinding((ConstraintLayout) rootView, amountContainer,
          amountTextView, buttonAdd, cartButton, cartQuantity, cartTotalTextView,
          createTicketButton, expressCategoryLayout, expressItemNameEditText, focusView, headerBar,
          keypadLayout1, nameDiv, readerInstructionView1,
          readerInstructionViewContainer, saleHeader, saleHeaderText, selectCategory, spinnerDiv,
          taxLabel, taxSwitch, taxableToggleLayout, testDriveBanner1);
    }
    // Reached only after a required lookup breaks; getResourceName gives the full
    // package:type/entry name of that view's id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
