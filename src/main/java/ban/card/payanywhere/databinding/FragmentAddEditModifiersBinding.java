/*
 * Binds the widgets of the add/edit modifier screen layout through the same inflate-then-bind
 * path, with two differences. Two views, modiferSetNameContainer and rlAddModifierFieldGroup, are
 * looked up but not required, so they may be null on a binding and callers must check them before
 * use. The root is kept as a plain View and never cast, so bind accepts a root of any type.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

public final class FragmentAddEditModifiersBinding implements ViewBinding {
  /**
   * Declared as View because bind stores whatever root it receives, without a cast.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ScrollView addModifierContainer;

  @NonNull
  public final CheckBox checkBoxMultipleSelect;

  @NonNull
  public final EditText editTextModifierName;

  /**
   * Nullable: bind stores whatever the lookup returns, including null when the layout has no such
   * view.
   */
  @Nullable
  public final RelativeLayout modiferSetNameContainer;

  @NonNull
  public final LinearLayout modifierMembersList;

  /**
   * Same rule as modiferSetNameContainer: it may be null, and nothing in this class fills it in
   * later.
   */
  @Nullable
  public final RelativeLayout rlAddModifierFieldGroup;

  @NonNull
  public final Button saveModifierButton;

  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final MaterialToolbar toolbar;

  private FragmentAddEditModifiersBinding(@NonNull View rootView,
      @NonNull ScrollView addModifierContainer, @NonNull CheckBox checkBoxMultipleSelect,
      @NonNull EditText editTextModifierName, @Nullable RelativeLayout modiferSetNameContainer,
      @NonNull LinearLayout modifierMembersList, @Nullable RelativeLayout rlAddModifierFieldGroup,
      @NonNull Button saveModifierButton, @NonNull TestDriveBannerLayoutBinding testDriveBanner,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.addModifierContainer = addModifierContainer;
    this.checkBoxMultipleSelect = checkBoxMultipleSelect;
    this.editTextModifierName = editTextModifierName;
    this.modiferSetNameContainer = modiferSetNameContainer;
    this.modifierMembersList = modifierMembersList;
    this.rlAddModifierFieldGroup = rlAddModifierFieldGroup;
    this.saveModifierButton = saveModifierButton;
    this.testDriveBanner = testDriveBanner;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddEditModifiersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddEditModifiersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false and attaches by hand, so bind receives the layout's own
    // root; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_add_edit_modifiers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddEditModifiersBinding bind(@NonNull View rootView) {
    int id;
    // Any failed required lookup breaks out to the error path below, and id then names the view
    // that was missing.
    missingId: {
      id = R.id.addModifierContainer;
      ScrollView addModifierContainer = ViewBindings.findChildViewById(rootView, id);
      if (addModifierContainer == null) {
        break missingId;
      }

      id = R.id.checkBoxMultipleSelect;
      CheckBox checkBoxMultipleSelect = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxMultipleSelect == null) {
        break missingId;
      }

      id = R.id.editTextModifierName;
      EditText editTextModifierName = ViewBindings.findChildViewById(rootView, id);
      if (editTextModifierName == null) {
        break missingId;
      }

      // No null check follows: a missing container is allowed. Its id is simply overwritten by the
      // next lookup, so it never appears in the error message.
      id = R.id.modiferSetNameContainer;
      RelativeLayout modiferSetNameContainer = ViewBindings.findChildViewById(rootView, id);

      id = R.id.modifierMembersList;
      LinearLayout modifierMembersList = ViewBindings.findChildViewById(rootView, id);
      if (modifierMembersList == null) {
        break missingId;
      }

      id = R.id.rlAddModifierFieldGroup;
      // Optional like the set name container; a null here passes straight to the constructor.
      RelativeLayout rlAddModifierFieldGroup = ViewBindings.findChildViewById(rootView, id);

      id = R.id.saveModifierButton;
      Button saveModifierButton = ViewBindings.findChildViewById(rootView, id);
      if (saveModifierButton == null) {
        break missingId;
      }

      id = R.id.test_drive_banner;
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBanner == null) {
        break missingId;
      }
      // Wraps the banner's root in its own binding, which is what the testDriveBanner field holds.
      TestDriveBannerLayoutBinding binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FragmentAddEditModifiersBinding(rootView, addModifierContainer,
          checkBoxMultipleSelect, editTextModifierName, modiferSetNameContainer,
          modifierMembersList, rlAddModifierFieldGroup, saveModifierButton, binding_testDriveBanner,
          toolbar);
    }
    // Example: if saveModifierButton is missing, id holds R.id.saveModifierButton and that name
    // ends the message, even when both optional views were also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
