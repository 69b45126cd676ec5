/*
 * Binds the reader_firmware_update_row layout and exposes its LinearLayout root twice, as rootView
 * and as itemRow, plus one TextView. bind casts the root first and then looks up the single child
 * id, throwing with the resource name if it is absent.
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

public final class ReaderFirmwareUpdateRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same object as rootView: bind passes the cast root for it and makes no lookup of
   * its own.
   */
  @NonNull
  public final LinearLayout itemRow;

  @NonNull
  public final TextView updateDescription;

  private ReaderFirmwareUpdateRowBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout itemRow, @NonNull TextView updateDescription) {
    this.rootView = rootView;
    this.itemRow = itemRow;
    this.updateDescription = updateDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReaderFirmwareUpdateRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReaderFirmwareUpdateRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.reader_firmware_update_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReaderFirmwareUpdateRowBinding bind(@NonNull View rootView) {
    // The cast comes first because the root also fills the itemRow field, so a root of another
    // type fails here before any lookup.
    LinearLayout rootView_ = (LinearLayout) rootView;

    int id;
    missingId: {
      id = R.id.update_description;
      TextView updateDescription = ViewBindings.findChildViewById(rootView, id);
      if (updateDescription == null) {
        break missingId;
      }

      return new ReaderFirmwareUpdateRowBinding(rootView_, rootView_, updateDescription);
    }
    // update_description is the only id checked, so this message always names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
