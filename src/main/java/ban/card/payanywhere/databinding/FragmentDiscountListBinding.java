/*
 * Binds the fragment_discount_list layout, under a ConstraintLayout root, to typed fields. These
 * are a cart FrameLayout with a quantity text, an empty-content layout with an image and two
 * texts, an express label, edit text and button, a RecyclerView, and a nested binding. inflate
 * builds the tree and passes its root to bind, which checks each id in field order and throws,
 * naming the first one missing. The nested binding is the only member not stored as a raw view.
 * bind wraps the view found under amountTypeToggle in AmountTypeToggleBinding.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.jalrorex.view.CustomDiscountEditText;

public final class FragmentDiscountListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds a binding object rather than a view. bind builds it from the view found under
   * R.id.amountTypeToggle.
   */
  @NonNull
  public final AmountTypeToggleBinding amountTypeToggle;

  @NonNull
  public final FrameLayout cartButton;

  @NonNull
  public final TextView cartQuantity;

  @NonNull
  public final ImageView emptyContentImageView;

  @NonNull
  public final LinearLayout emptyContentLayout;

  @NonNull
  public final TextView emptyContentTextLong;

  @NonNull
  public final TextView emptyContentTextShort;

  @NonNull
  public final Button expressAddButton;

  @NonNull
  public final TextView expressDiscountLabel;

  /**
   * The layout must use CustomDiscountEditText, or a subclass of it, for expressEditText. A plain
   * EditText there makes bind fail with ClassCastException at the assignment, not with the
   * missing-view error. Every typed lookup here behaves the same way.
   */
  @NonNull
  public final CustomDiscountEditText expressEditText;

  @NonNull
  public final RecyclerView recyclerDiscountList;

  private FragmentDiscountListBinding(@NonNull ConstraintLayout rootView,
      @NonNull AmountTypeToggleBinding amountTypeToggle, @NonNull FrameLayout cartButton,
      @NonNull TextView cartQuantity, @NonNull ImageView emptyContentImageView,
      @NonNull LinearLayout emptyContentLayout, @NonNull TextView emptyContentTextLong,
      @NonNull TextView emptyContentTextShort, @NonNull Button expressAddButton,
      @NonNull TextView expressDiscountLabel, @NonNull CustomDiscountEditText expressEditText,
      @NonNull RecyclerView recyclerDiscountList) {
    this.rootView = rootView;
    this.amountTypeToggle = amountTypeToggle;
    this.cartButton = cartButton;
    this.cartQuantity = cartQuantity;
    this.emptyContentImageView = emptyContentImageView;
    this.emptyContentLayout = emptyContentLayout;
    this.emptyContentTextLong = emptyContentTextLong;
    this.emptyContentTextShort = emptyContentTextShort;
    this.expressAddButton = expressAddButton;
    this.expressDiscountLabel = expressDiscountLabel;
    this.expressEditText = expressEditText;
    this.recyclerDiscountList = recyclerDiscountList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDiscountListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDiscountListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so a non-null parent only supplies layout params. Attaching
    // happens in the branch below and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_discount_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDiscountListBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id still in `id`.
    int id;
    missingId: {
      id = R.id.amountTypeToggle;
      // Found as a plain View, because it is only handed on. The null check covers just the view
      // under this id, and what lies inside it is left to AmountTypeToggleBinding.bind on the next
      // line.
      View amountTypeToggle = ViewBindings.findChildViewById(rootView, id);
      if (amountTypeToggle == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so if this call throws, cartButton and the views after
      // it are never looked up.
      AmountTypeToggleBinding binding_amountTypeToggle = AmountTypeToggleBinding.bind(amountTypeToggle);

      id = R.id.cartButton;
      FrameLayout cartButton = ViewBindings.findChildViewById(rootView, id);
      if (cartButton == null) {
        break missingId;
      }

      id = R.id.cartQuantity;
      TextView cartQuantity = ViewBindings.findChildViewById(rootView, id);
      if (cartQuantity == null) {
        break missingId;
      }

      id = R.id.emptyContentImageView;
      ImageView emptyContentImageView = ViewBindings.findChildViewById(rootView, id);
      if (emptyContentImageView == null) {
        break missingId;
      }

      id = R.id.emptyContentLayout;
      LinearLayout emptyContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyContentLayout == null) {
        break missingId;
      }

      id = R.id.emptyContentTextLong;
      TextView emptyContentTextLong = ViewBindings.findChildViewById(rootView, id);
      if (emptyContentTextLong == null) {
        break missingId;
      }

      id = R.id.emptyContentTextShort;
      TextView emptyContentTextShort = ViewBindings.findChildViewById(rootView, id);
      if (emptyContentTextShort == null) {
        break missingId;
      }

      id = R.id.expressAddButton;
      Button expressAddButton = ViewBindings.findChildViewById(rootView, id);
      if (expressAddButton == null) {
        break missingId;
      }

      id = R.id.expressDiscountLabel;
      TextView expressDiscountLabel = ViewBindings.findChildViewById(rootView, id);
      if (expressDiscountLabel == null) {
        break missingId;
      }

      id = R.id.expressEditText;
      CustomDiscountEditText expressEditText = ViewBindings.findChildViewById(rootView, id);
      if (expressEditText == null) {
        break missingId;
      }

      id = R.id.recyclerDiscountList;
      RecyclerView recyclerDiscountList = ViewBindings.findChildViewById(rootView, id);
      if (recyclerDiscountList == null) {
        break missingId;
      }

      // The field receives binding_amountTypeToggle, not the raw toggle view. The ConstraintLayout
      // cast can still throw even after every lookup has passed.
      return new FragmentDiscountListBinding((ConstraintLayout) rootView, binding_amountTypeToggle,
          cartButton, cartQuantity, emptyContentImageView, emptyContentLayout, emptyContentTextLong,
          emptyContentTextShort, expressAddButton, expressDiscountLabel, expressEditText,
          recyclerDiscountList);
    }
    // There are 11 lookups in order. Example: an absent recyclerDiscountList is reported only if
    // the ten ids before it were all found. If expressAddButton is also absent, the message names
    // expressAddButton instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
