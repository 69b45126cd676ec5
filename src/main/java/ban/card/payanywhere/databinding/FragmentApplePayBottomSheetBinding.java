/*
 * Wraps the root of a bottom-sheet layout that exposes no child views, so the binding only gives
 * typed access to that root. bind does no lookups: it rejects a null view and casts anything else
 * to LinearLayout.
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

public final class FragmentApplePayBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FragmentApplePayBottomSheetBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentApplePayBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentApplePayBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_apple_pay_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentApplePayBottomSheetBinding bind(@NonNull View rootView) {
    // Needed because, with no child lookups, nothing else in bind touches rootView before the
    // cast, and casting null succeeds. Without this check, a null would give a binding with a null
    // root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout throws ClassCastException here.
    return new FragmentApplePayBottomSheetBinding((LinearLayout) rootView);
  }
}
