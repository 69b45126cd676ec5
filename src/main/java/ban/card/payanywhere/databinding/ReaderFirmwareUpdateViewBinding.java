/*
 * Binds the reader_firmware_update_view layout's LinearLayout root to two TextViews and the
 * LinearLayout container around the description. inflate builds the tree detached and hands it to
 * bind. bind requires description_aftertext, description_container and description_fortext, in
 * that order, and throws naming the first one it cannot find.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class ReaderFirmwareUpdateViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView descriptionAftertext;

  @NonNull
  public final LinearLayout descriptionContainer;

  @NonNull
  public final TextView descriptionFortext;

  private ReaderFirmwareUpdateViewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView descriptionAftertext, @NonNull LinearLayout descriptionContainer,
      @NonNull TextView descriptionFortext) {
    this.rootView = rootView;
    this.descriptionAftertext = descriptionAftertext;
    this.descriptionContainer = descriptionContainer;
    this.descriptionFortext = descriptionFortext;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReaderFirmwareUpdateViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReaderFirmwareUpdateViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation keeps the result as the layout root, so the LinearLayout cast in bind
    // applies to it. With attachToParent true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.reader_firmware_update_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReaderFirmwareUpdateViewBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out here and skips the constructor; the remaining ids are not checked,
    // so only the first absent view is reported.
    missingId: {
      id = R.id.description_aftertext;
      TextView descriptionAftertext = ViewBindings.findChildViewById(rootView, id);
      if (descriptionAftertext == null) {
        break missingId;
      }

      id = R.id.description_container;
      LinearLayout descriptionContainer = ViewBindings.findChildViewById(rootView, id);
      if (descriptionContainer == null) {
        break missingId;
      }

      id = R.id.description_fortext;
      TextView descriptionFortext = ViewBindings.findChildViewById(rootView, id);
      if (descriptionFortext == null) {
        break missingId;
      }

      // The root cast happens last, so a wrong root type surfaces only after every child has been
      // found.
      return new ReaderFirmwareUpdateViewBinding((LinearLayout) rootView, descriptionAftertext,
          descriptionContainer, descriptionFortext);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
