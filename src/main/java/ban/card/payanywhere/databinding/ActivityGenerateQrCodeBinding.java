/*
 * Wraps the QR code screen layout, which has a ConstraintLayout root, an image view for the code,
 * a description text view and a toolbar. inflate creates the tree and calls bind, which looks up
 * the three children in order. bind returns a complete binding, or throws with the first missing
 * resource name.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;

public final class ActivityGenerateQrCodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView qrCodeContainer;

  @NonNull
  public final TextView scanQrDescTv;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityGenerateQrCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView qrCodeContainer, @NonNull TextView scanQrDescTv,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.qrCodeContainer = qrCodeContainer;
    this.scanQrDescTv = scanQrDescTv;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGenerateQrCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGenerateQrCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is left to the next step, which needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_generate_qr_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGenerateQrCodeBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the resource that was not found.
    int id;
    // Each null lookup breaks to the exception with id still set to the id just tried.
    missingId: {
      id = R.id.qrCodeContainer;
      ImageView qrCodeContainer = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeContainer == null) {
        break missingId;
      }

      // The field is named scanQrDescTv but the resource is scanQrDesc_tv, so a failure message
      // shows the underscore form.
      id = R.id.scanQrDesc_tv;
      TextView scanQrDescTv = ViewBindings.findChildViewById(rootView, id);
      if (scanQrDescTv == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Casting to ConstraintLayout requires that root type in the layout.
      return new ActivityGenerateQrCodeBinding((ConstraintLayout) rootView, qrCodeContainer,
          scanQrDescTv, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
