/*
 * Binds a categories row of the right navigation drawer: an image and a text inside a LinearLayout
 * that serves both as the root and as itemRow. inflate creates the row and passes it to bind,
 * which casts the root, searches for the image and the text, and either returns all three or
 * throws naming the missing id. The same structure appears in the icon row binding, but the layout
 * resource used here is different.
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
 * The private constructor makes bind, reached directly or through inflate, the only source of
 * instances.
 */
public final class RightNavigationCategoriesRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  /**
   * Points at the same object that getRoot returns, since bind takes it from the root itself
   * rather than from a child lookup.
   */
  @NonNull
  public final LinearLayout itemRow;

  @NonNull
  public final ImageView rightDrawerImage;

  @NonNull
  public final TextView rightDrawerTextView;

  private RightNavigationCategoriesRowBinding(@NonNull LinearLayout root,
      @NonNull LinearLayout itemRow, @NonNull ImageView rightDrawerImage,
      @NonNull TextView rightDrawerTextView) {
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
  public static RightNavigationCategoriesRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RightNavigationCategoriesRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater sizes the row for parent but leaves attaching to the
    // flag check that follows.
    View root = inflater.inflate(R.layout.right_navigation_categories_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RightNavigationCategoriesRowBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // itemRow is the root view itself, so no search is needed and it can never be the missing
      // id; the cast throws ClassCastException if the root is not a LinearLayout.
      LinearLayout itemRow = (LinearLayout) rootView;

      // Only the two child views can be missing, and the first one absent sends control to the
      // throw after the block with id naming it.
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

      // rootView is cast a second time for the root field, so root and itemRow end up holding the
      // same object.
      return new RightNavigationCategoriesRowBinding((LinearLayout) rootView, itemRow,
          rightDrawerImage, rightDrawerTextView);
    }
    // Reached only through a break, so id is always the view just searched; getResourceName
    // renders it as package:type/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
