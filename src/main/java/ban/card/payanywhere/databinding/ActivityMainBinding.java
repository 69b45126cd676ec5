/*
 * Gives typed access to the views of the activity_main layout, either by inflating that layout or
 * by looking the views up under a root that already exists. Both inflate overloads end in bind,
 * which reads each child by id, casts the root to DrawerLayout and returns a binding, or throws
 * with the name of the first required id that is absent. Only leftNavigationDrawer and syncIcon
 * are required; the three FrameLayout fields are stored even when they are null.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Same object as drawerLayout, because bind passes the cast root for both arguments.
   */
  @NonNull
  private final DrawerLayout rootView;

  /**
   * bind never checks this field, or the other two FrameLayout fields, so each is null when the
   * layout lacks its id and callers must test it before use.
   */
  @Nullable
  public final FrameLayout cartFragment;

  @Nullable
  public final FrameLayout container;

  @NonNull
  public final DrawerLayout drawerLayout;

  @Nullable
  public final FrameLayout itemGridFragment;

  @NonNull
  public final FragmentContainerView leftNavigationDrawer;

  @NonNull
  public final ImageView syncIcon;

  private ActivityMainBinding(@NonNull DrawerLayout rootView, @Nullable FrameLayout cartFragment,
      @Nullable FrameLayout container, @NonNull DrawerLayout drawerLayout,
      @Nullable FrameLayout itemGridFragment, @NonNull FragmentContainerView leftNavigationDrawer,
      @NonNull ImageView syncIcon) {
    this.rootView = rootView;
    this.cartFragment = cartFragment;
    this.container = container;
    this.drawerLayout = drawerLayout;
    this.itemGridFragment = itemGridFragment;
    this.leftNavigationDrawer = leftNavigationDrawer;
    this.syncIcon = syncIcon;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a parent and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that inflate returns the layout's own root rather than the
    // parent; addView below does the attaching, and passing true with a null parent fails there.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block; id then names the missing view.
    int id;
    missingId: {
      id = R.id.cartFragment;
      FrameLayout cartFragment = ViewBindings.findChildViewById(rootView, id);
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      // The cast comes before the required checks, so a root that is not a DrawerLayout throws
      // ClassCastException instead of the missing-view exception.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;
      id = R.id.itemGridFragment;
      FrameLayout itemGridFragment = ViewBindings.findChildViewById(rootView, id);
      id = R.id.left_navigation_drawer;
      FragmentContainerView leftNavigationDrawer = ViewBindings.findChildViewById(rootView, id);
      if (leftNavigationDrawer == null) {
        break missingId;
      }
      id = R.id.syncIcon;
      ImageView syncIcon = ViewBindings.findChildViewById(rootView, id);
      if (syncIcon == null) {
        break missingId;
      }
      return new ActivityMainBinding(drawerLayout, cartFragment, container,
          drawerLayout, itemGridFragment, leftNavigationDrawer, syncIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
