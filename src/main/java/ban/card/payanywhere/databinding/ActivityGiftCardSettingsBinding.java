/*
 * Wraps the gift card settings layout, which has a ConstraintLayout root, four preset label and
 * number-field pairs, a subtitle with its container, and a toolbar. inflate creates the tree and
 * hands it to bind. bind looks up the eleven children in a fixed order and returns a binding only
 * when all are found. Otherwise it throws, naming the first missing resource.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.view.CustomNumberEditText;

public final class ActivityGiftCardSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Field names drop the underscores of their resource ids; preset1 is found under R.id.preset_1
   * and preset1Value under R.id.preset_1_value.
   */
  @NonNull
  public final TextView preset1;

  @NonNull
  public final CustomNumberEditText preset1Value;

  @NonNull
  public final TextView preset2;

  @NonNull
  public final CustomNumberEditText preset2Value;

  @NonNull
  public final TextView preset3;

  @NonNull
  public final CustomNumberEditText preset3Value;

  @NonNull
  public final TextView preset4;

  @NonNull
  public final CustomNumberEditText preset4Value;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final FrameLayout subtitleLayout;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Several parameters share a type, so arguments passed in the wrong order would still compile;
   * bind passes them in field order.
   */
  private ActivityGiftCardSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView preset1, @NonNull CustomNumberEditText preset1Value,
      @NonNull TextView preset2, @NonNull CustomNumberEditText preset2Value,
      @NonNull TextView preset3, @NonNull CustomNumberEditText preset3Value,
      @NonNull TextView preset4, @NonNull CustomNumberEditText preset4Value,
      @NonNull TextView subtitle, @NonNull FrameLayout subtitleLayout,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.preset1 = preset1;
    this.preset1Value = preset1Value;
    this.preset2 = preset2;
    this.preset2Value = preset2Value;
    this.preset3 = preset3;
    this.preset3Value = preset3Value;
    this.preset4 = preset4;
    this.preset4Value = preset4Value;
    this.subtitle = subtitle;
    this.subtitleLayout = subtitleLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGiftCardSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGiftCardSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with the parent used only for layout params; the addView below attaches
    // it and then requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_gift_card_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGiftCardSettingsBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the resource that was not found.
    int id;
    // The lookups run label then value for presets one to four, then subtitle, subtitleLayout and
    // toolbar. If preset_3_value is absent, five lookups succeed first and id is left at
    // R.id.preset_3_value, which becomes the message.
    missingId: {
      id = R.id.preset_1;
      TextView preset1 = ViewBindings.findChildViewById(rootView, id);
      if (preset1 == null) {
        break missingId;
      }

      id = R.id.preset_1_value;
      // Each value field is requested as a CustomNumberEditText, so the view under that id must be
      // of that type.
      CustomNumberEditText preset1Value = ViewBindings.findChildViewById(rootView, id);
      if (preset1Value == null) {
        break missingId;
      }

      id = R.id.preset_2;
      TextView preset2 = ViewBindings.findChildViewById(rootView, id);
      if (preset2 == null) {
        break missingId;
      }

      id = R.id.preset_2_value;
      CustomNumberEditText preset2Value = ViewBindings.findChildViewById(rootView, id);
      if (preset2Value == null) {
        break missingId;
      }

      id = R.id.preset_3;
      TextView preset3 = ViewBindings.findChildViewById(rootView, id);
      if (preset3 == null) {
        break missingId;
      }

      id = R.id.preset_3_value;
      CustomNumberEditText preset3Value = ViewBindings.findChildViewById(rootView, id);
      if (preset3Value == null) {
        break missingId;
      }

      id = R.id.preset_4;
      TextView preset4 = ViewBindings.findChildViewById(rootView, id);
      if (preset4 == null) {
        break missingId;
      }

      id = R.id.preset_4_value;
      CustomNumberEditText preset4Value = ViewBindings.findChildViewById(rootView, id);
      if (preset4Value == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      // subtitleLayout is checked separately from subtitle, so the layout must contain both the
      // text view and its FrameLayout.
      id = R.id.subtitleLayout;
      FrameLayout subtitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (subtitleLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast, and the twelve arguments must stay in
      // constructor order.
      return new ActivityGiftCardSettingsBinding((ConstraintLayout) rootView, preset1, preset1Value,
          preset2, preset2Value, preset3, preset3Value, preset4, preset4Value, subtitle,
          subtitleLayout, toolbar);
    }
    // Converts the stored id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
