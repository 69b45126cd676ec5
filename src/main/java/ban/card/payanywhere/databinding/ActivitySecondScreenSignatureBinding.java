/*
 * Holds typed references to the nine required child views of the activity_second_screen_signature
 * layout, whose root is a LinearLayout. Both inflate overloads end in bind, and bind can also be
 * called directly on an already inflated root. bind looks up each child by id in a fixed order and
 * builds the binding only when all are found; otherwise it throws, naming the first id that was
 * missing. All fields are final and are set once by the private constructor.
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

public final class ActivitySecondScreenSignatureBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final Button promptSignature;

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

  private ActivitySecondScreenSignatureBinding(@NonNull LinearLayout rootView,
      @NonNull Button continueButton, @NonNull Button promptSignature,
      @NonNull ImageView signHereImage, @NonNull TextView signatureClear,
      @NonNull LinearLayout signatureContainer, @NonNull FrameLayout signatureLayout,
      @NonNull SignatureView signaturePaint, @NonNull TextView signatureTitle,
      @NonNull TextView totalAmountDue) {
    this.rootView = rootView;
    this.continueButton = continueButton;
    this.promptSignature = promptSignature;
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
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySecondScreenSignatureBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root comes back detached with default
    // layout params, and the caller must place getRoot() in a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySecondScreenSignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params that suit it. Attaching is
    // always false here and done by hand below, so that bind gets the layout root; with true, the
    // inflater would return the parent instead.
    View root = inflater.inflate(R.layout.activity_second_screen_signature, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySecondScreenSignatureBinding bind(@NonNull View rootView) {
    // Set before every lookup, so after a break it still holds the id of the view that was not
    // found.
    int id;
    missingId: {
      id = R.id.continueButton;
      // findChildViewById yields null when no view with this id is found, which triggers the
      // break. A view of another class under this id instead fails at the assignment with a
      // ClassCastException. For example, if promptSignature is absent, this lookup passes and the
      // next one breaks.
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.promptSignature;
      Button promptSignature = ViewBindings.findChildViewById(rootView, id);
      if (promptSignature == null) {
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

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ActivitySecondScreenSignatureBinding((LinearLayout) rootView, continueButton,
          promptSignature, signHereImage, signatureClear, signatureContainer, signatureLayout,
          signaturePaint, signatureTitle, totalAmountDue);
    }
    // This line is reached only after a break. getResourceName turns the numeric id into its
    // package:type/name form, so a missing totalAmountDue yields a message ending in
    // ":id/totalAmountDue".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
