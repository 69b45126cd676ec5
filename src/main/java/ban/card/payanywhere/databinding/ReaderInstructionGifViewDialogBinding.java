/*
 * Binds the reader_instruction_gif_view_dialog layout's LinearLayout root to two TextViews and one
 * ImageView. Instances exist only through bind, reached directly or through either inflate
 * overload. bind looks up instructionLine, reader_gif and titleLine in turn and throws a
 * NullPointerException carrying the resource name of the first one missing.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class ReaderInstructionGifViewDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView instructionLine;

  @NonNull
  public final ImageView readerGif;

  @NonNull
  public final TextView titleLine;

  private ReaderInstructionGifViewDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView instructionLine, @NonNull ImageView readerGif,
      @NonNull TextView titleLine) {
    this.rootView = rootView;
    this.instructionLine = instructionLine;
    this.readerGif = readerGif;
    this.titleLine = titleLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReaderInstructionGifViewDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attaching; the caller places getRoot wherever
    // it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReaderInstructionGifViewDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is fixed here regardless of attachToParent, so the inflater returns the layout root
    // for bind and parent only lends layout params.
    View root = inflater.inflate(R.layout.reader_instruction_gif_view_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReaderInstructionGifViewDialogBinding bind(@NonNull View rootView) {
    // Tracks the id of the current lookup for the error message after the labeled block.
    int id;
    missingId: {
      id = R.id.instructionLine;
      TextView instructionLine = ViewBindings.findChildViewById(rootView, id);
      if (instructionLine == null) {
        break missingId;
      }

      id = R.id.reader_gif;
      ImageView readerGif = ViewBindings.findChildViewById(rootView, id);
      if (readerGif == null) {
        break missingId;
      }

      id = R.id.titleLine;
      TextView titleLine = ViewBindings.findChildViewById(rootView, id);
      if (titleLine == null) {
        break missingId;
      }

      return new ReaderInstructionGifViewDialogBinding((LinearLayout) rootView, instructionLine,
          readerGif, titleLine);
    }
    // For example, if reader_gif is absent, instructionLine was found first, id holds
    // R.id.reader_gif and the message ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
