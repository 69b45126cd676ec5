/*
 * Gives typed access to the one required TextView of the fragment_debit_pay_bottom_sheet layout,
 * whose root must be a LinearLayout. inflate builds the view tree without attaching it, optionally
 * adds it to the parent, then hands the root to bind. bind looks up cd_applicable_note and either
 * wraps it together with the root or throws, naming the absent id.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class FragmentDebitPayBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cdApplicableNote;

  private FragmentDebitPayBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull TextView cdApplicableNote) {
    this.rootView = rootView;
    this.cdApplicableNote = cdApplicableNote;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDebitPayBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, layout_ attributes on the layout's root element are not turned into
    // layout params, so the caller sizes the root when adding getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDebitPayBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_debit_pay_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDebitPayBottomSheetBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id still in `id`.
    int id;
    missingId: {
      id = R.id.cd_applicable_note;
      TextView cdApplicableNote = ViewBindings.findChildViewById(rootView, id);
      if (cdApplicableNote == null) {
        break missingId;
      }

      // With one required view, there are only two ways to fail: cd_applicable_note is absent,
      // reported below, or the root is not a LinearLayout, which fails at this cast.
      return new FragmentDebitPayBottomSheetBinding((LinearLayout) rootView, cdApplicableNote);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
