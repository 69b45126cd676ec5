/*
 * Binds the add-category screen's layout to typed fields. inflate builds the view tree from
 * R.layout.fragment_add_category and hands its root to bind. bind looks up each required child by
 * id and wraps the test-drive banner in its own binding. Instances come only from bind through the
 * private constructor, so a caller either gets a binding whose fields all point at views of one
 * tree or a NullPointerException naming the first missing id. The fields are final and never
 * reassigned after construction.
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
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.chip.ChipGroup;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;
import com.jalrorex.view.ColorPickerPalette;

public final class FragmentAddCategoryBinding implements ViewBinding {
  /**
   * Root of the inflated layout and what getRoot returns; bind casts the view it is given to
   * ConstraintLayout, so the layout's root must be of that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View backgroundCategoryName;

  @NonNull
  public final View backgroundView;

  @NonNull
  public final ColorPickerPalette categoryColorPickerPanel;

  @NonNull
  public final EditText categoryName;

  /**
   * A ConstraintLayout Barrier, a virtual helper whose position follows the views it references
   * rather than content of its own.
   */
  @NonNull
  public final Barrier chipGroupBarrier;

  @NonNull
  public final ImageView imageViewSelectCategoryColorDot;

  @NonNull
  public final ChipGroup kitchenDisplayChipsGroup;

  /**
   * A ConstraintLayout Group: visibility set on it is applied to the views it references in the
   * layout, so one call shows or hides them together.
   */
  @NonNull
  public final Group kitchenDisplaysGroup;

  @NonNull
  public final TextView kitchenDisplaysLabel;

  @NonNull
  public final ChipGroup printersChipsGroup;

  @NonNull
  public final Group printersGroup;

  @NonNull
  public final TextView printersLabel;

  @NonNull
  public final Button saveCategoryButton;

  /**
   * Holds the binding of the included banner layout, not the raw view, so the banner's children
   * are reached through that binding.
   */
  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private: the only caller is bind, after every lookup has succeeded, so none of the fields can
   * be null.
   */
  private FragmentAddCategoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull View backgroundCategoryName, @NonNull View backgroundView,
      @NonNull ColorPickerPalette categoryColorPickerPanel, @NonNull EditText categoryName,
      @NonNull Barrier chipGroupBarrier, @NonNull ImageView imageViewSelectCategoryColorDot,
      @NonNull ChipGroup kitchenDisplayChipsGroup, @NonNull Group kitchenDisplaysGroup,
      @NonNull TextView kitchenDisplaysLabel, @NonNull ChipGroup printersChipsGroup,
      @NonNull Group printersGroup, @NonNull TextView printersLabel,
      @NonNull Button saveCategoryButton, @NonNull TestDriveBannerLayoutBinding testDriveBanner,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.backgroundCategoryName = backgroundCategoryName;
    this.backgroundView = backgroundView;
    this.categoryColorPickerPanel = categoryColorPickerPanel;
    this.categoryName = categoryName;
    this.chipGroupBarrier = chipGroupBarrier;
    this.imageViewSelectCategoryColorDot = imageViewSelectCategoryColorDot;
    this.kitchenDisplayChipsGroup = kitchenDisplayChipsGroup;
    this.kitchenDisplaysGroup = kitchenDisplaysGroup;
    this.kitchenDisplaysLabel = kitchenDisplaysLabel;
    this.printersChipsGroup = printersChipsGroup;
    this.printersGroup = printersGroup;
    this.printersLabel = printersLabel;
    this.saveCategoryButton = saveCategoryButton;
    this.testDriveBanner = testDriveBanner;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root takes no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false, because with true it returns the parent instead of the
    // inflated root, and bind needs the root. Passing parent still lets the root take layout
    // params from it. Attaching is then done by hand, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_add_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddCategoryBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so the error names the one that is missing.
    int id;
    // Labeled block: each failed lookup breaks out to the error path below, and only a full run
    // reaches the return. Lookups run in a fixed order, so if both categoryName and toolbar were
    // absent, the error would name categoryName, which is checked first.
    missingId: {
      id = R.id.backgroundCategoryName;
      View backgroundCategoryName = ViewBindings.findChildViewById(rootView, id);
      if (backgroundCategoryName == null) {
        break missingId;
      }

      id = R.id.backgroundView;
      View backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.category_color_picker_panel;
      // findChildViewById is generic over the view type, so the result is assigned straight to the
      // declared type without an explicit cast.
      ColorPickerPalette categoryColorPickerPanel = ViewBindings.findChildViewById(rootView, id);
      if (categoryColorPickerPanel == null) {
        break missingId;
      }

      id = R.id.categoryName;
      EditText categoryName = ViewBindings.findChildViewById(rootView, id);
      if (categoryName == null) {
        break missingId;
      }

      id = R.id.chipGroupBarrier;
      Barrier chipGroupBarrier = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupBarrier == null) {
        break missingId;
      }

      id = R.id.imageViewSelectCategoryColorDot;
      ImageView imageViewSelectCategoryColorDot = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSelectCategoryColorDot == null) {
        break missingId;
      }

      id = R.id.kitchenDisplayChipsGroup;
      ChipGroup kitchenDisplayChipsGroup = ViewBindings.findChildViewById(rootView, id);
      if (kitchenDisplayChipsGroup == null) {
        break missingId;
      }

      id = R.id.kitchenDisplaysGroup;
      Group kitchenDisplaysGroup = ViewBindings.findChildViewById(rootView, id);
      if (kitchenDisplaysGroup == null) {
        break missingId;
      }

      id = R.id.kitchenDisplaysLabel;
      TextView kitchenDisplaysLabel = ViewBindings.findChildViewById(rootView, id);
      if (kitchenDisplaysLabel == null) {
        break missingId;
      }

      id = R.id.printersChipsGroup;
      ChipGroup printersChipsGroup = ViewBindings.findChildViewById(rootView, id);
      if (printersChipsGroup == null) {
        break missingId;
      }

      id = R.id.printersGroup;
      Group printersGroup = ViewBindings.findChildViewById(rootView, id);
      if (printersGroup == null) {
        break missingId;
      }

      id = R.id.printersLabel;
      TextView printersLabel = ViewBindings.findChildViewById(rootView, id);
      if (printersLabel == null) {
        break missingId;
      }

      id = R.id.saveCategoryButton;
      Button saveCategoryButton = ViewBindings.findChildViewById(rootView, id);
      if (saveCategoryButton == null) {
        break missingId;
      }

      id = R.id.test_drive_banner;
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBanner == null) {
        break missingId;
      }
      // The banner is bound through its own binding class as soon as its root view is found,
      // before toolbar is looked up.
      TestDriveBannerLayoutBinding binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast ties this binding to a layout whose root is a ConstraintLayout; any other root
      // type fails here with a ClassCastException.
      return new FragmentAddCategoryBinding((ConstraintLayout) rootView, backgroundCategoryName,
          backgroundView, categoryColorPickerPanel, categoryName, chipGroupBarrier,
          imageViewSelectCategoryColorDot, kitchenDisplayChipsGroup, kitchenDisplaysGroup,
          kitchenDisplaysLabel, printersChipsGroup, printersGroup, printersLabel,
          saveCategoryButton, binding_testDriveBanner, toolbar);
    }
    // Reached only by a break. id still holds the failed lookup's resource id, which
    // getResourceName turns into a name of the form package:type/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
