/*
 * Wraps a layout whose root is a single TextView and exposes that same view twice, as getRoot()
 * and as spinnerText. Both inflate overloads build R.layout.orange_spinner_item and pass the root
 * to bind, which only checks for null and casts.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ban.card.payanywhere.R;

public final class OrangeSpinnerItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Same object as rootView; no child lookup happens for it.
   */
  @NonNull
  public final TextView spinnerText;

  private OrangeSpinnerItemBinding(@NonNull TextView rootView, @NonNull TextView spinnerText) {
    this.rootView = rootView;
    this.spinnerText = spinnerText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static OrangeSpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrangeSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.orange_spinner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrangeSpinnerItemBinding bind(@NonNull View rootView) {
    // Annotations are not checked at run time, so null is rejected explicitly.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the text view itself, so a cast replaces the id lookup used in bindings with
    // child views; a root that is not a TextView throws ClassCastException here.
    TextView spinnerText = (TextView) rootView;

    return new OrangeSpinnerItemBinding((TextView) rootView, spinnerText);
  }
}
