/*
 * Gives the terminal sale screen typed access to the views in fragment_terminal_sale. Only the
 * amount text view, the test drive banner include and the toolbar are required; every other
 * reference may be null. bind looks each id up once and wraps the keypad, loyalty description,
 * reader instruction and banner includes in their own bindings when their roots exist. It then
 * passes the results to the private constructor. A layout that omits the optional views still
 * binds successfully, so callers must null-check the @Nullable fields before using them.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.panywhere.presentation.databinding.LoyaltyDiscountDescriptionWidgetBinding;
import com.jalrorex.panywhere.presentation.databinding.ReaderInstructionViewBinding;
import com.jalrorex.panywhere.presentation.databinding.SoftKeypadBinding;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

public final class FragmentTerminalSaleBinding implements ViewBinding {
  /**
   * Typed as View rather than a specific container, so bind accepts any root type and makes no
   * cast.
   */
  @NonNull
  private final View rootView;

  @Nullable
  public final LinearLayout amountLayout;

  @NonNull
  public final TextView amountTextView;

  @Nullable
  public final View bottomDiv;

  @Nullable
  public final TextView includeTaxFeesNoteTV;

  @Nullable
  public final Group keyboardGroup;

  /**
   * Null when the keypad include is absent from the inflated layout; otherwise wraps that
   * include's root.
   */
  @Nullable
  public final SoftKeypadBinding keypadLayout;

  @Nullable
  public final LoyaltyDiscountDescriptionWidgetBinding loyaltyDescriptionWidget;

  /**
   * Nested binding for the reader instruction include, distinct from
   * readerInstructionViewContainer, which is a separate FrameLayout lookup; either can be null
   * independently.
   */
  @Nullable
  public final ReaderInstructionViewBinding readerInstructionView;

  @Nullable
  public final FrameLayout readerInstructionViewContainer;

  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final MaterialToolbar toolbar;

  @Nullable
  public final View topDiv;

  @Nullable
  public final TextView totalDueTextView;

  private FragmentTerminalSaleBinding(@NonNull View rootView, @Nullable LinearLayout amountLayout,
      @NonNull TextView amountTextView, @Nullable View bottomDiv,
      @Nullable TextView includeTaxFeesNoteTV, @Nullable Group keyboardGroup,
      @Nullable SoftKeypadBinding keypadLayout,
      @Nullable LoyaltyDiscountDescriptionWidgetBinding loyaltyDescriptionWidget,
      @Nullable ReaderInstructionViewBinding readerInstructionView,
      @Nullable FrameLayout readerInstructionViewContainer,
      @NonNull TestDriveBannerLayoutBinding testDriveBanner, @NonNull MaterialToolbar toolbar,
      @Nullable View topDiv, @Nullable TextView totalDueTextView) {
    this.rootView = rootView;
    this.amountLayout = amountLayout;
    this.amountTextView = amountTextView;
    this.bottomDiv = bottomDiv;
    this.includeTaxFeesNoteTV = includeTaxFeesNoteTV;
    this.keyboardGroup = keyboardGroup;
    this.keypadLayout = keypadLayout;
    this.loyaltyDescriptionWidget = loyaltyDescriptionWidget;
    this.readerInstructionView = readerInstructionView;
    this.readerInstructionViewContainer = readerInstructionViewContainer;
    this.testDriveBanner = testDriveBanner;
    this.toolbar = toolbar;
    this.topDiv = topDiv;
    this.totalDueTextView = totalDueTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTerminalSaleBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root has no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTerminalSaleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; attaching is done by the addView below. A true attachToParent
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_terminal_sale, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTerminalSaleBinding bind(@NonNull View rootView) {
    // Looks up each view in turn; optional views may be null, the first missing required one
    // is reported by its id.
    int id;
    missingId: {
      id = R.id.amountLayout;
      // Optional lookup with no null check; its id is overwritten by the next assignment, so it
      // can never reach the error message.
      LinearLayout amountLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.amountTextView;
      TextView amountTextView = ViewBindings.findChildViewById(rootView, id);
      if (amountTextView == null) {
        break missingId;
      }

      id = R.id.bottomDiv;
      View bottomDiv = ViewBindings.findChildViewById(rootView, id);

      id = R.id.includeTaxFeesNoteTV;
      TextView includeTaxFeesNoteTV = ViewBindings.findChildViewById(rootView, id);

      id = R.id.keyboardGroup;
      Group keyboardGroup = ViewBindings.findChildViewById(rootView, id);

      id = R.id.keypadLayout;
      // An absent keypad include yields a null binding here rather than an exception.
      View keypadLayout = ViewBindings.findChildViewById(rootView, id);
      SoftKeypadBinding binding_keypadLayout = keypadLayout != null ? SoftKeypadBinding.bind(keypadLayout) : null;

      id = R.id.loyalty_description_widget;
      View loyaltyDescriptionWidget = ViewBindings.findChildViewById(rootView, id);
      LoyaltyDiscountDescriptionWidgetBinding binding_loyaltyDescriptionWidget;
      // The nested bind runs only when the include's root exists; otherwise the field stays null.
      if (loyaltyDescriptionWidget != null) {
        binding_loyaltyDescriptionWidget = LoyaltyDiscountDescriptionWidgetBinding.bind(loyaltyDescriptionWidget);
      } else {
        binding_loyaltyDescriptionWidget = null;
      }

      id = R.id.readerInstructionView;
      View readerInstructionView = ViewBindings.findChildViewById(rootView, id);
      ReaderInstructionViewBinding binding_readerInstructionView;
      if (readerInstructionView != null) {
        binding_readerInstructionView = ReaderInstructionViewBinding.bind(readerInstructionView);
      } else {
        binding_readerInstructionView = null;
      }

      id = R.id.readerInstructionViewContainer;
      FrameLayout readerInstructionViewContainer = ViewBindings.findChildViewById(rootView, id);

      id = R.id.test_drive_banner;
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      // Required again. The optional ids assigned above do not matter, because id was set to
      // R.id.test_drive_banner just before this check, so a missing banner is reported under its
      // own id.
      if (testDriveBanner == null) {
        break missingId;
      }
      TestDriveBannerLayoutBinding binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.topDiv;
      View topDiv = ViewBindings.findChildViewById(rootView, id);

      id = R.id.totalDueTextView;
      TextView totalDueTextView = ViewBindings.findChildViewById(rootView, id);

      // rootView is passed without a cast, matching the View-typed root field.
      return new FragmentTerminalSaleBinding(rootView, amountLayout, amountTextView, bottomDiv,
          includeTaxFeesNoteTV, keyboardGroup, binding_keypadLayout, binding_loyaltyDescriptionWidget,
          binding_readerInstructionView, readerInstructionViewContainer, binding_testDriveBanner,
          toolbar, topDiv, totalDueTextView);
    }
    // Only the three required checks can lead here. With amountTextView and the banner present but
    // the toolbar missing, id is R.id.toolbar. An absent topDiv or totalDueTextView never does,
    // because those lookups follow the last required check.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
