/*
 * Binds an icon row of the right navigation drawer: an image and a text inside a LinearLayout that
 * is both the root and itemRow. inflate creates the row from right_navigation_icon_row and hands
 * it to bind, which casts the root, finds the two children in order, and returns all three or
 * throws naming the first missing id. Its fields and lookup order match the categories row
 * binding, so code that handles one can be written to fit the other.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

/**
 * The private constructor means instances come only from bind, directly or through inflate.
 */
public final class RightNavigationIconRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  /**
   * Holds the same object as getRoot, since bind takes it from the root rather than from a child.
   */
  @NonNull
  public final LinearLayout itemRow;

  @NonNull
  public final ImageView rightDrawerImage;

  @NonNull
  public final TextView rightDrawerTextView;

  private RightNavigationIconRowBinding(@NonNull LinearLayout root, @NonNull LinearLayout itemRow,
      @NonNull ImageView rightDrawerImage, @NonNull TextView rightDrawerTextView) {
    this.root = root;
    this.itemRow = itemRow;
    this.rightDrawerImage = rightDrawerImage;
    this.rightDrawerTextView = rightDrawerTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static RightNavigationIconRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RightNavigationIconRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes LayoutParams during inflation; adding the view is left to the
    // attachToParent flag.
    View root = inflater.inflate(R.layout.right_navigation_icon_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RightNavigationIconRowBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // The root is reused as itemRow, so this view is never searched and never reported missing;
      // a root that is not a LinearLayout throws ClassCastException.
      LinearLayout itemRow = (LinearLayout) rootView;

      // Each lookup that returns null breaks out of the block with id set, so the exception after
      // it names that view.
      id = R.id.rightDrawerImage;
      ImageView rightDrawerImage = ViewBindings.findChildViewById(rootView, id);
      if (rightDrawerImage == null) {
        break missingId;
      }

      id = R.id.rightDrawerTextView;
      TextView rightDrawerTextView = ViewBindings.findChildViewById(rootView, id);
      if (rightDrawerTextView == null) {
        break missingId;
      }

      // Reached only after both lookups succeed; root and itemRow receive the same LinearLayout.
      return new RightNavigationIconRowBinding((LinearLayout) rootView, itemRow, rightDrawerImage,
          rightDrawerTextView);
    }
    // getResourceName turns the failing int id into its package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
