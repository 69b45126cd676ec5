/*
 * Binds the create_ticket_notify_ready layout, exposing two text views and a phone number EditText
 * under a LinearLayout root. The inflate overloads create the views and route them to bind, which
 * finds notifyReadyButton, notifyReadySmsDescription and phoneNumberEditText in that order and
 * constructs the binding once all are present. The first missing child aborts the process with a
 * NullPointerException naming its resource, so callers never receive a partly filled binding.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.panywhere.presentation.R;

public final class CreateTicketNotifyReadyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as TextView, so the layout may place a TextView or any subclass of it, such as a Button,
   * under this id.
   */
  @NonNull
  public final TextView notifyReadyButton;

  @NonNull
  public final TextView notifyReadySmsDescription;

  /**
   * Declared as EditText, so a plain TextView found under this id would fail the assignment in
   * bind with ClassCastException.
   */
  @NonNull
  public final EditText phoneNumberEditText;

  private CreateTicketNotifyReadyBinding(@NonNull LinearLayout rootView,
      @NonNull TextView notifyReadyButton, @NonNull TextView notifyReadySmsDescription,
      @NonNull EditText phoneNumberEditText) {
    this.rootView = rootView;
    this.notifyReadyButton = notifyReadyButton;
    this.notifyReadySmsDescription = notifyReadySmsDescription;
    this.phoneNumberEditText = phoneNumberEditText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CreateTicketNotifyReadyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreateTicketNotifyReadyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachment would return the parent, so attachment is done separately to keep
    // the returned view the layout's own root for bind.
    View root = inflater.inflate(R.layout.create_ticket_notify_ready, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreateTicketNotifyReadyBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.notifyReadyButton;
      TextView notifyReadyButton = ViewBindings.findChildViewById(rootView, id);
      if (notifyReadyButton == null) {
        break missingId;
      }

      id = R.id.notifyReadySmsDescription;
      TextView notifyReadySmsDescription = ViewBindings.findChildViewById(rootView, id);
      if (notifyReadySmsDescription == null) {
        break missingId;
      }

      id = R.id.phoneNumberEditText;
      EditText phoneNumberEditText = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberEditText == null) {
        break missingId;
      }

      return new CreateTicketNotifyReadyBinding((LinearLayout) rootView, notifyReadyButton,
          notifyReadySmsDescription, phoneNumberEditText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
