/*
 * Holds typed references to the views of the add/edit item screen layout, so callers reach each
 * widget without doing their own lookups. Either inflate overload builds the view tree and hands
 * its root to bind. bind finds every required child by id, wraps the included banner in its own
 * binding and passes everything to the private constructor. A binding therefore exists only when
 * all 22 lookups succeed; otherwise bind throws before any instance is created. The fields are
 * final and set once, so the binding reflects the tree it was bound to and does not follow later
 * changes to that tree.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

public final class FragmentAddEditItemBinding implements ViewBinding {
  /**
   * Root of the inflated layout, kept private and exposed through getRoot; typed LinearLayout
   * because bind casts the view it receives to that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ScrollView addItemContainer;

  @NonNull
  public final RadioButton autoTaxRadioButton;

  @NonNull
  public final EditText editTextItemName;

  @NonNull
  public final SwitchCompat enableFractionalQuantities;

  @NonNull
  public final ImageButton favoriteButton;

  @NonNull
  public final RelativeLayout imageContainer;

  @NonNull
  public final ImageView itemImage;

  @NonNull
  public final TextView itemNameAbbrev;

  @NonNull
  public final Button manageStockButton;

  @NonNull
  public final LinearLayout modifierContainer;

  @NonNull
  public final TextView modifierContainerLabel;

  @NonNull
  public final TextView modifierSetListTextView;

  @NonNull
  public final RelativeLayout nameCameraContainer;

  @NonNull
  public final LinearLayout pricesList;

  @NonNull
  public final RelativeLayout rlAddItemFieldGroup;

  @NonNull
  public final Button saveItemButton;

  @NonNull
  public final Spinner selectCategory;

  @NonNull
  public final TextView selectModifiers;

  @NonNull
  public final TextView stockAlert;

  @NonNull
  public final RadioButton taxNoneRadioButton;

  /**
   * Holds the nested binding for the included banner rather than its root view, so the banner's
   * own children are reached through this object.
   */
  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null;
   * the constructor itself does no checks and only assigns.
   */
  private FragmentAddEditItemBinding(@NonNull LinearLayout rootView,
      @NonNull ScrollView addItemContainer, @NonNull RadioButton autoTaxRadioButton,
      @NonNull EditText editTextItemName, @NonNull SwitchCompat enableFractionalQuantities,
      @NonNull ImageButton favoriteButton, @NonNull RelativeLayout imageContainer,
      @NonNull ImageView itemImage, @NonNull TextView itemNameAbbrev,
      @NonNull Button manageStockButton, @NonNull LinearLayout modifierContainer,
      @NonNull TextView modifierContainerLabel, @NonNull TextView modifierSetListTextView,
      @NonNull RelativeLayout nameCameraContainer, @NonNull LinearLayout pricesList,
      @NonNull RelativeLayout rlAddItemFieldGroup, @NonNull Button saveItemButton,
      @NonNull Spinner selectCategory, @NonNull TextView selectModifiers,
      @NonNull TextView stockAlert, @NonNull RadioButton taxNoneRadioButton,
      @NonNull TestDriveBannerLayoutBinding testDriveBanner, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.addItemContainer = addItemContainer;
    this.autoTaxRadioButton = autoTaxRadioButton;
    this.editTextItemName = editTextItemName;
    this.enableFractionalQuantities = enableFractionalQuantities;
    this.favoriteButton = favoriteButton;
    this.imageContainer = imageContainer;
    this.itemImage = itemImage;
    this.itemNameAbbrev = itemNameAbbrev;
    this.manageStockButton = manageStockButton;
    this.modifierContainer = modifierContainer;
    this.modifierContainerLabel = modifierContainerLabel;
    this.modifierSetListTextView = modifierSetListTextView;
    this.nameCameraContainer = nameCameraContainer;
    this.pricesList = pricesList;
    this.rlAddItemFieldGroup = rlAddItemFieldGroup;
    this.saveItemButton = saveItemButton;
    this.selectCategory = selectCategory;
    this.selectModifiers = selectModifiers;
    this.stockAlert = stockAlert;
    this.taxNoneRadioButton = taxNoneRadioButton;
    this.testDriveBanner = testDriveBanner;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddEditItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddEditItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false but still passes parent, so the inflater can build
    // layout params that match that container. Attaching is then done by hand, which keeps the
    // returned root equal to the layout's own root rather than to parent.
    View root = inflater.inflate(R.layout.fragment_add_edit_item, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddEditItemBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names exactly the view that was
    // not found.
    int id;
    // Labeled block used as a forward jump: any failed lookup breaks here and falls through to the
    // error path after the block, while success returns from inside it.
    missingId: {
      id = R.id.addItemContainer;
      // Searches the views below rootView for the id and returns null when nothing matches. The
      // result is assigned to the declared widget type without a check, so a view with this id but
      // of another type fails with a ClassCastException rather than giving null.
      ScrollView addItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (addItemContainer == null) {
        break missingId;
      }

      id = R.id.autoTaxRadioButton;
      RadioButton autoTaxRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (autoTaxRadioButton == null) {
        break missingId;
      }

      id = R.id.editTextItemName;
      EditText editTextItemName = ViewBindings.findChildViewById(rootView, id);
      if (editTextItemName == null) {
        break missingId;
      }

      id = R.id.enable_fractional_quantities;
      SwitchCompat enableFractionalQuantities = ViewBindings.findChildViewById(rootView, id);
      if (enableFractionalQuantities == null) {
        break missingId;
      }

      id = R.id.favoriteButton;
      ImageButton favoriteButton = ViewBindings.findChildViewById(rootView, id);
      if (favoriteButton == null) {
        break missingId;
      }

      id = R.id.imageContainer;
      RelativeLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.itemImage;
      ImageView itemImage = ViewBindings.findChildViewById(rootView, id);
      if (itemImage == null) {
        break missingId;
      }

      id = R.id.itemNameAbbrev;
      TextView itemNameAbbrev = ViewBindings.findChildViewById(rootView, id);
      if (itemNameAbbrev == null) {
        break missingId;
      }

      id = R.id.manageStockButton;
      Button manageStockButton = ViewBindings.findChildViewById(rootView, id);
      if (manageStockButton == null) {
        break missingId;
      }

      id = R.id.modifierContainer;
      LinearLayout modifierContainer = ViewBindings.findChildViewById(rootView, id);
      if (modifierContainer == null) {
        break missingId;
      }

      id = R.id.modifierContainerLabel;
      TextView modifierContainerLabel = ViewBindings.findChildViewById(rootView, id);
      if (modifierContainerLabel == null) {
        break missingId;
      }

      id = R.id.modifierSetListTextView;
      TextView modifierSetListTextView = ViewBindings.findChildViewById(rootView, id);
      if (modifierSetListTextView == null) {
        break missingId;
      }

      id = R.id.nameCameraContainer;
      RelativeLayout nameCameraContainer = ViewBindings.findChildViewById(rootView, id);
      if (nameCameraContainer == null) {
        break missingId;
      }

      id = R.id.pricesList;
      LinearLayout pricesList = ViewBindings.findChildViewById(rootView, id);
      if (pricesList == null) {
        break missingId;
      }

      id = R.id.rlAddItemFieldGroup;
      RelativeLayout rlAddItemFieldGroup = ViewBindings.findChildViewById(rootView, id);
      if (rlAddItemFieldGroup == null) {
        break missingId;
      }

      id = R.id.saveItemButton;
      Button saveItemButton = ViewBindings.findChildViewById(rootView, id);
      if (saveItemButton == null) {
        break missingId;
      }

      id = R.id.selectCategory;
      Spinner selectCategory = ViewBindings.findChildViewById(rootView, id);
      if (selectCategory == null) {
        break missingId;
      }

      id = R.id.selectModifiers;
      TextView selectModifiers = ViewBindings.findChildViewById(rootView, id);
      if (selectModifiers == null) {
        break missingId;
      }

      id = R.id.stockAlert;
      TextView stockAlert = ViewBindings.findChildViewById(rootView, id);
      if (stockAlert == null) {
        break missingId;
      }

      id = R.id.taxNoneRadioButton;
      RadioButton taxNoneRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (taxNoneRadioButton == null) {
        break missingId;
      }

      id = R.id.test_drive_banner;
      // Looked up as a plain View because only its presence is checked here; it is then handed to
      // the banner's own binding, and that binding is stored in place of the raw view.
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

      // Casts the root to LinearLayout; a root of any other type makes this throw
      // ClassCastException even though every child was found.
      return new FragmentAddEditItemBinding((LinearLayout) rootView, addItemContainer,
          autoTaxRadioButton, editTextItemName, enableFractionalQuantities, favoriteButton,
          imageContainer, itemImage, itemNameAbbrev, manageStockButton, modifierContainer,
          modifierContainerLabel, modifierSetListTextView, nameCameraContainer, pricesList,
          rlAddItemFieldGroup, saveItemButton, selectCategory, selectModifiers, stockAlert,
          taxNoneRadioButton, binding_testDriveBanner, toolbar);
    }
    // Reached only through a break. Example: if the layout lacks selectCategory, the first sixteen
    // lookups succeed, id holds R.id.selectCategory, and the message ends with its full resource
    // name in the form <package>:id/selectCategory.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never get a binding with missing required
    // fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
