/*
 * Wraps the activity_crud_identifier_set layout in an object that holds typed references to its
 * views. It follows the same inflate-then-bind path: the inflate methods build the layout and pass
 * its root to bind. bind checks each required child in order and throws on the first one missing.
 * Two padding views are optional, and the test drive banner is wrapped in its own nested binding.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

public final class ActivityCrudIdentifierSetBinding implements ViewBinding {
  /**
   * Typed as a plain View and stored without a cast, so bind accepts any root type and getRoot
   * returns View.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView addIdentifier;

  /**
   * This view and the right padding view are not checked by bind, so either field is null when the
   * layout lacks that view.
   */
  @Nullable
  public final View crudIdsetPaddingLeft;

  @Nullable
  public final View crudIdsetPaddingRight;

  @NonNull
  public final TextView deleteIdentifierNoteTV;

  @NonNull
  public final ListView identifierListView;

  @NonNull
  public final EditText identifierNameET;

  @NonNull
  public final RelativeLayout identifierNameRL;

  @NonNull
  public final EditText identifierSetNameET;

  @NonNull
  public final TextView identifiersLabel;

  @NonNull
  public final Button saveSetButton;

  @NonNull
  public final TextView setNameLabel;

  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityCrudIdentifierSetBinding(@NonNull View rootView, @NonNull TextView addIdentifier,
      @Nullable View crudIdsetPaddingLeft, @Nullable View crudIdsetPaddingRight,
      @NonNull TextView deleteIdentifierNoteTV, @NonNull ListView identifierListView,
      @NonNull EditText identifierNameET, @NonNull RelativeLayout identifierNameRL,
      @NonNull EditText identifierSetNameET, @NonNull TextView identifiersLabel,
      @NonNull Button saveSetButton, @NonNull TextView setNameLabel,
      @NonNull TestDriveBannerLayoutBinding testDriveBanner, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.addIdentifier = addIdentifier;
    this.crudIdsetPaddingLeft = crudIdsetPaddingLeft;
    this.crudIdsetPaddingRight = crudIdsetPaddingRight;
    this.deleteIdentifierNoteTV = deleteIdentifierNoteTV;
    this.identifierListView = identifierListView;
    this.identifierNameET = identifierNameET;
    this.identifierNameRL = identifierNameRL;
    this.identifierSetNameET = identifierSetNameET;
    this.identifiersLabel = identifiersLabel;
    this.saveSetButton = saveSetButton;
    this.setNameLabel = setNameLabel;
    this.testDriveBanner = testDriveBanner;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCrudIdentifierSetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCrudIdentifierSetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent only supplies layout params; attaching happens in
    // the next step, when the flag is set. That step needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_crud_identifier_set, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCrudIdentifierSetBinding bind(@NonNull View rootView) {
    int id;
    // Any break leaves this block with id set to the view that failed, and control skips the
    // return to reach the throw.
    missingId: {
      id = R.id.addIdentifier;
      TextView addIdentifier = ViewBindings.findChildViewById(rootView, id);
      if (addIdentifier == null) {
        break missingId;
      }

      id = R.id.crud_idset_padding_left;
      // A missing padding view does not break out of the block. The id set on the line above is
      // overwritten before the next check, so it is never the one reported.
      View crudIdsetPaddingLeft = ViewBindings.findChildViewById(rootView, id);

      id = R.id.crud_idset_padding_right;
      View crudIdsetPaddingRight = ViewBindings.findChildViewById(rootView, id);

      id = R.id.deleteIdentifierNoteTV;
      TextView deleteIdentifierNoteTV = ViewBindings.findChildViewById(rootView, id);
      if (deleteIdentifierNoteTV == null) {
        break missingId;
      }

      id = R.id.identifierListView;
      ListView identifierListView = ViewBindings.findChildViewById(rootView, id);
      if (identifierListView == null) {
        break missingId;
      }

      id = R.id.identifierNameET;
      EditText identifierNameET = ViewBindings.findChildViewById(rootView, id);
      if (identifierNameET == null) {
        break missingId;
      }

      id = R.id.identifierNameRL;
      RelativeLayout identifierNameRL = ViewBindings.findChildViewById(rootView, id);
      if (identifierNameRL == null) {
        break missingId;
      }

      id = R.id.identifierSetNameET;
      EditText identifierSetNameET = ViewBindings.findChildViewById(rootView, id);
      if (identifierSetNameET == null) {
        break missingId;
      }

      id = R.id.identifiersLabel;
      TextView identifiersLabel = ViewBindings.findChildViewById(rootView, id);
      if (identifiersLabel == null) {
        break missingId;
      }

      id = R.id.saveSetButton;
      Button saveSetButton = ViewBindings.findChildViewById(rootView, id);
      if (saveSetButton == null) {
        break missingId;
      }

      id = R.id.setNameLabel;
      TextView setNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (setNameLabel == null) {
        break missingId;
      }

      id = R.id.test_drive_banner;
      View test_drive_banner = ViewBindings.findChildViewById(rootView, id);
      if (test_drive_banner == null) {
        break missingId;
      }
      // The banner view must exist before its nested binding is built from it, and the nested
      // binding is the value stored in the field.
      TestDriveBannerLayoutBinding testDriveBanner = TestDriveBannerLayoutBinding.bind(test_drive_banner);

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when every checked view is found, so every non-null field is set; the two
      // padding references may still be null.
      return new ActivityCrudIdentifierSetBinding(rootView, addIdentifier, crudIdsetPaddingLeft,
          crudIdsetPaddingRight, deleteIdentifierNoteTV, identifierListView, identifierNameET,
          identifierNameRL, identifierSetNameET, identifiersLabel, saveSetButton, setNameLabel,
          testDriveBanner, toolbar);
    }
    // Maps the last id that was tried to its full resource name, so the exception names the first
    // required view found missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
