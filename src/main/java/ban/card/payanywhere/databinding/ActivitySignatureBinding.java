/*
 * Binds the activity_signature layout, whose root is a FrameLayout, to typed fields for its eight
 * required child views. Both inflate overloads end in bind, which can also be called directly on
 * an inflated root. bind checks each id in turn and builds the binding only when all are found;
 * otherwise it throws, naming the first missing id. Fields are final and are set once by the
 * private constructor.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.jalrorex.view.SignatureView;

public final class ActivitySignatureBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final ImageView signHereImage;

  @NonNull
  public final TextView signatureClear;

  @NonNull
  public final LinearLayout signatureContainer;

  @NonNull
  public final FrameLayout signatureLayout;

  @NonNull
  public final SignatureView signaturePaint;

  @NonNull
  public final TextView signatureTitle;

  @NonNull
  public final TextView totalAmountDue;

  /**
   * This constructor is reachable only from bind, so every stored view has already been found.
   */
  private ActivitySignatureBinding(@NonNull FrameLayout rootView, @NonNull Button continueButton,
      @NonNull ImageView signHereImage, @NonNull TextView signatureClear,
      @NonNull LinearLayout signatureContainer, @NonNull FrameLayout signatureLayout,
      @NonNull SignatureView signaturePaint, @NonNull TextView signatureTitle,
      @NonNull TextView totalAmountDue) {
    this.rootView = rootView;
    this.continueButton = continueButton;
    this.signHereImage = signHereImage;
    this.signatureClear = signatureClear;
    this.signatureContainer = signatureContainer;
    this.signatureLayout = signatureLayout;
    this.signaturePaint = signaturePaint;
    this.signatureTitle = signatureTitle;
    this.totalAmountDue = totalAmountDue;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySignatureBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent, so the caller must place getRoot() in the view hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false in this call so that the returned view is the layout root. With true, the
    // inflater would return the parent, and bind would search the wrong view.
    View root = inflater.inflate(R.layout.activity_signature, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySignatureBinding bind(@NonNull View rootView) {
    // Updated before every lookup so that, after a break, it holds the id that was not found. For
    // example, if signatureClear is absent, the first two lookups pass and the error names
    // signatureClear.
    int id;
    missingId: {
      id = R.id.continueButton;
      // A null result means no view with this id was found. A view of a different class under the
      // id throws ClassCastException at this assignment instead.
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.signHereImage;
      ImageView signHereImage = ViewBindings.findChildViewById(rootView, id);
      if (signHereImage == null) {
        break missingId;
      }

      id = R.id.signatureClear;
      TextView signatureClear = ViewBindings.findChildViewById(rootView, id);
      if (signatureClear == null) {
        break missingId;
      }

      id = R.id.signatureContainer;
      LinearLayout signatureContainer = ViewBindings.findChildViewById(rootView, id);
      if (signatureContainer == null) {
        break missingId;
      }

      id = R.id.signatureLayout;
      FrameLayout signatureLayout = ViewBindings.findChildViewById(rootView, id);
      if (signatureLayout == null) {
        break missingId;
      }

      id = R.id.signaturePaint;
      SignatureView signaturePaint = ViewBindings.findChildViewById(rootView, id);
      if (signaturePaint == null) {
        break missingId;
      }

      id = R.id.signatureTitle;
      TextView signatureTitle = ViewBindings.findChildViewById(rootView, id);
      if (signatureTitle == null) {
        break missingId;
      }

      id = R.id.totalAmountDue;
      TextView totalAmountDue = ViewBindings.findChildViewById(rootView, id);
      if (totalAmountDue == null) {
        break missingId;
      }

      // This cast fails with ClassCastException unless the root is a FrameLayout.
      return new ActivitySignatureBinding((FrameLayout) rootView, continueButton, signHereImage,
          signatureClear, signatureContainer, signatureLayout, signaturePaint, signatureTitle,
          totalAmountDue);
    }
    // Converts the numeric id into its package:type/name resource name so the error message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
