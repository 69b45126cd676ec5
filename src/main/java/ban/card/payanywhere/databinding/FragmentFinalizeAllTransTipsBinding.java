/*
 * Binds the four views of one layout (a button, a list, a text view and a toolbar) to typed
 * fields. Both inflate overloads inflate the layout and pass the root to bind. bind requires all
 * four views and throws with the first missing one's resource name, so a returned instance has no
 * null fields.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;

public final class FragmentFinalizeAllTransTipsBinding implements ViewBinding {
  /**
   * Inflated root returned by getRoot; bind casts its argument to FrameLayout, so any other root
   * type fails with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button finalizeAllButton;

  @NonNull
  public final RecyclerView finalizeTipsTransList;

  @NonNull
  public final TextView finalizeTransInfoTV;

  @NonNull
  public final MaterialToolbar toolbar;

  private FragmentFinalizeAllTransTipsBinding(@NonNull FrameLayout rootView,
      @NonNull Button finalizeAllButton, @NonNull RecyclerView finalizeTipsTransList,
      @NonNull TextView finalizeTransInfoTV, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.finalizeAllButton = finalizeAllButton;
    this.finalizeTipsTransList = finalizeTipsTransList;
    this.finalizeTransInfoTV = finalizeTransInfoTV;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFinalizeAllTransTipsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with a null parent and no attaching, so the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFinalizeAllTransTipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False goes to the inflater and attaching happens via addView below, so parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_finalize_all_trans_tips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFinalizeAllTransTipsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so a break leaves id at the first missing view; for
    // example, a missing finalizeTransInfoTV stops the search before toolbar is looked up.
    missingId: {
      id = R.id.finalizeAllButton;
      Button finalizeAllButton = ViewBindings.findChildViewById(rootView, id);
      if (finalizeAllButton == null) {
        break missingId;
      }

      id = R.id.finalizeTipsTransList;
      RecyclerView finalizeTipsTransList = ViewBindings.findChildViewById(rootView, id);
      if (finalizeTipsTransList == null) {
        break missingId;
      }

      id = R.id.finalizeTransInfoTV;
      TextView finalizeTransInfoTV = ViewBindings.findChildViewById(rootView, id);
      if (finalizeTransInfoTV == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FragmentFinalizeAllTransTipsBinding((FrameLayout) rootView, finalizeAllButton,
          finalizeTipsTransList, finalizeTransInfoTV, toolbar);
    }
    // Only reached after a break; the message carries the missing view's full resource name and no
    // binding is returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
