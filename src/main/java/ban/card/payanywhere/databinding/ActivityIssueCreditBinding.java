/*
 * Connects the activity_issue_credit layout, rooted in a ConstraintLayout, to typed references for
 * its card-entry fields, amount area, message text, button, reader frame and toolbar, plus a
 * nested reader-instruction binding. inflate builds the view tree and hands its root to bind. bind
 * resolves each view by id and constructs the binding only after all are found. The
 * reader-instruction view is not stored as a View; it is wrapped in its own binding, so its
 * children are reached through that object.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.paengine.view.PreventCursorPositionEditText;
import com.jalrorex.panywhere.presentation.databinding.ReaderInstructionViewBinding;

public final class ActivityIssueCreditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText CVV;

  @NonNull
  public final ConstraintLayout amountInfo;

  @NonNull
  public final TextView amountLabel;

  @NonNull
  public final PreventCursorPositionEditText amountTextView;

  @NonNull
  public final EditText billingStreet;

  @NonNull
  public final EditText cardNumber;

  @NonNull
  public final TextView creditMessage;

  @NonNull
  public final EditText expirationDate;

  @NonNull
  public final Button issueCreditButton;

  @NonNull
  public final ConstraintLayout keyedCCContainer;

  @NonNull
  public final FrameLayout readerFrame;

  /**
   * Holds a binding object rather than the View itself. bind builds it from the view found under
   * R.id.readerInstructionView.
   */
  @NonNull
  public final ReaderInstructionViewBinding readerInstructionView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final EditText zipCode;

  /**
   * Private, so every instance comes from bind after each argument has been found. The argument
   * order must match the call in bind, because several arguments share the EditText type and a
   * swap would still compile.
   */
  private ActivityIssueCreditBinding(@NonNull ConstraintLayout rootView, @NonNull EditText CVV,
      @NonNull ConstraintLayout amountInfo, @NonNull TextView amountLabel,
      @NonNull PreventCursorPositionEditText amountTextView, @NonNull EditText billingStreet,
      @NonNull EditText cardNumber, @NonNull TextView creditMessage,
      @NonNull EditText expirationDate, @NonNull Button issueCreditButton,
      @NonNull ConstraintLayout keyedCCContainer, @NonNull FrameLayout readerFrame,
      @NonNull ReaderInstructionViewBinding readerInstructionView,
      @NonNull MaterialToolbar toolbar, @NonNull EditText zipCode) {
    this.rootView = rootView;
    this.CVV = CVV;
    this.amountInfo = amountInfo;
    this.amountLabel = amountLabel;
    this.amountTextView = amountTextView;
    this.billingStreet = billingStreet;
    this.cardNumber = cardNumber;
    this.creditMessage = creditMessage;
    this.expirationDate = expirationDate;
    this.issueCreditButton = issueCreditButton;
    this.keyedCCContainer = keyedCCContainer;
    this.readerFrame = readerFrame;
    this.readerInstructionView = readerInstructionView;
    this.toolbar = toolbar;
    this.zipCode = zipCode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIssueCreditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIssueCreditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns this layout's own root rather than the
    // parent. Passing true would make bind look up ids under the parent view.
    View root = inflater.inflate(R.layout.activity_issue_credit, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent here, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIssueCreditBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      // Lookups run in sorted order of id name with uppercase first, which is why CVV precedes
      // amountInfo. If both CVV and zipCode are missing, the message names CVV.
      id = R.id.CVV;
      EditText CVV = ViewBindings.findChildViewById(rootView, id);
      if (CVV == null) {
        break missingId;
      }

      id = R.id.amountInfo;
      ConstraintLayout amountInfo = ViewBindings.findChildViewById(rootView, id);
      if (amountInfo == null) {
        break missingId;
      }

      id = R.id.amountLabel;
      TextView amountLabel = ViewBindings.findChildViewById(rootView, id);
      if (amountLabel == null) {
        break missingId;
      }

      id = R.id.amountTextView;
      // The lookup result is assigned to PreventCursorPositionEditText. A view of another type
      // under this id fails with ClassCastException at this assignment rather than being reported
      // as missing.
      PreventCursorPositionEditText amountTextView = ViewBindings.findChildViewById(rootView, id);
      if (amountTextView == null) {
        break missingId;
      }

      id = R.id.billingStreet;
      EditText billingStreet = ViewBindings.findChildViewById(rootView, id);
      if (billingStreet == null) {
        break missingId;
      }

      id = R.id.cardNumber;
      EditText cardNumber = ViewBindings.findChildViewById(rootView, id);
      if (cardNumber == null) {
        break missingId;
      }

      id = R.id.creditMessage;
      TextView creditMessage = ViewBindings.findChildViewById(rootView, id);
      if (creditMessage == null) {
        break missingId;
      }

      id = R.id.expirationDate;
      EditText expirationDate = ViewBindings.findChildViewById(rootView, id);
      if (expirationDate == null) {
        break missingId;
      }

      id = R.id.issueCreditButton;
      Button issueCreditButton = ViewBindings.findChildViewById(rootView, id);
      if (issueCreditButton == null) {
        break missingId;
      }

      id = R.id.keyedCCContainer;
      ConstraintLayout keyedCCContainer = ViewBindings.findChildViewById(rootView, id);
      if (keyedCCContainer == null) {
        break missingId;
      }

      id = R.id.readerFrame;
      FrameLayout readerFrame = ViewBindings.findChildViewById(rootView, id);
      if (readerFrame == null) {
        break missingId;
      }

      id = R.id.readerInstructionView;
      // Found as a plain View, because only its presence is checked here. The typed children are
      // reached through the nested binding built below.
      View readerInstructionView = ViewBindings.findChildViewById(rootView, id);
      if (readerInstructionView == null) {
        break missingId;
      }
      // Runs before the toolbar and zipCode lookups. Any exception thrown by the nested bind
      // propagates out of this method unchanged, and those later views are never checked.
      ReaderInstructionViewBinding binding_readerInstructionView = ReaderInstructionViewBinding.bind(readerInstructionView);

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.zipCode;
      EditText zipCode = ViewBindings.findChildViewById(rootView, id);
      if (zipCode == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout. Any other root type throws
      // ClassCastException even when every child was found.
      return new ActivityIssueCreditBinding((ConstraintLayout) rootView, CVV, amountInfo,
          amountLabel, amountTextView, billingStreet, cardNumber, creditMessage, expirationDate,
          issueCreditButton, keyedCCContainer, readerFrame, binding_readerInstructionView, toolbar,
          zipCode);
    }
    // Only reached through a break, with id still set to the failed lookup. getResourceName gives
    // a name such as package:id/zipCode for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
