/*
 * Binds the color_picker_swatch views, a swatch ImageView and a checkmark ImageView, which are
 * inflated straight into a caller-supplied parent. The parent itself becomes the binding's root,
 * so there is no detached inflate. Bind finds both images by id and throws a NullPointerException
 * naming the first one missing.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class ColorPickerSwatchBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView colorPickerCheckmark;

  @NonNull
  public final ImageView colorPickerSwatch;

  private ColorPickerSwatchBinding(@NonNull View rootView,
      @NonNull ImageView colorPickerCheckmark, @NonNull ImageView colorPickerSwatch) {
    this.rootView = rootView;
    this.colorPickerCheckmark = colorPickerCheckmark;
    this.colorPickerSwatch = colorPickerSwatch;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ColorPickerSwatchBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Parent is required: the layout's views go directly into it, and it then serves as the root
    // searched by bind.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate adds the views to parent because parent is non-null. Its return
    // value is ignored, and the lookup runs on parent, which now contains both images.
    inflater.inflate(R.layout.color_picker_swatch, parent);
    return bind(parent);
  }

  @NonNull
  public static ColorPickerSwatchBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.color_picker_checkmark;
      ImageView colorPickerCheckmark = ViewBindings.findChildViewById(rootView, id);
      if (colorPickerCheckmark == null) {
        break missingId;
      }

      id = R.id.color_picker_swatch;
      ImageView colorPickerSwatch = ViewBindings.findChildViewById(rootView, id);
      if (colorPickerSwatch == null) {
        break missingId;
      }

      // The root is kept as a plain View with no cast, so any parent type is accepted.
      return new ColorPickerSwatchBinding(rootView, colorPickerCheckmark, colorPickerSwatch);
    }
    // For example, a missing checkmark yields a message ending in the resource name of
    // R.id.color_picker_checkmark.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
