/*
 * Binds a layout whose LinearLayout root has no child views referenced by id, so the binding holds
 * only the root. inflate builds the tree and passes the root to bind, which checks it for null and
 * casts it.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ban.card.payanywhere.R;

@SuppressWarnings("all")
public final class FragmentSamsungPayBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FragmentSamsungPayBottomSheetBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSamsungPayBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSamsungPayBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. Attaching happens in the next step when attachToParent
    // is true, and that case needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_samsung_pay_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSamsungPayBottomSheetBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout throws ClassCastException here.
    return new FragmentSamsungPayBottomSheetBinding((LinearLayout) rootView);
  }
}
