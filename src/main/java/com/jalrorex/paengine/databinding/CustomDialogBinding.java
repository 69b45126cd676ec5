/*
 * Binds the custom_dialog layout, a LinearLayout root with a single message TextView. Both inflate
 * paths inflate the layout unattached, add it to the parent only on request, and then call bind.
 * bind looks up messageView and throws a NullPointerException naming its id when the view is
 * absent.
 */
package com.jalrorex.paengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.paengine.R;

public final class CustomDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView messageView;

  private CustomDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView messageView) {
    this.rootView = rootView;
    this.messageView = messageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root, so the caller must attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.custom_dialog, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true; a null parent then throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomDialogBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the required child view when it is missing.
    int id;
    missingId: {
      id = R.id.messageView;
      TextView messageView = ViewBindings.findChildViewById(rootView, id);
      if (messageView == null) {
        break missingId;
      }

      // The root cast is unchecked. A root that is not a LinearLayout throws a ClassCastException
      // here instead of the missing-view exception.
      return new CustomDialogBinding((LinearLayout) rootView, messageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
