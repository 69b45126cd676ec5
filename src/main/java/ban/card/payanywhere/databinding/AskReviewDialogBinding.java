/*
 * Binds the ask_review_dialog layout, a LinearLayout root holding a feedback EditText, a RatingBar
 * and two TextViews, to typed final fields. Either inflate method builds the tree and hands it to
 * bind. Bind looks up every required child by id and throws a NullPointerException naming the
 * first id it cannot find.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class AskReviewDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText feedbackEditText;

  @NonNull
  public final TextView firstTextLine;

  @NonNull
  public final RatingBar ratingStars;

  @NonNull
  public final TextView secondTextLine;

  private AskReviewDialogBinding(@NonNull LinearLayout rootView,
      @NonNull EditText feedbackEditText, @NonNull TextView firstTextLine,
      @NonNull RatingBar ratingStars, @NonNull TextView secondTextLine) {
    this.rootView = rootView;
    this.feedbackEditText = feedbackEditText;
    this.firstTextLine = firstTextLine;
    this.ratingStars = ratingStars;
    this.secondTextLine = secondTextLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AskReviewDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AskReviewDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root rather than the parent, so the
    // view attached by hand below is the same one that gets bound.
    View root = inflater.inflate(R.layout.ask_review_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AskReviewDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id in id, so a break always leaves id naming the lookup that
    // failed.
    missingId: {
      id = R.id.feedbackEditText;
      EditText feedbackEditText = ViewBindings.findChildViewById(rootView, id);
      if (feedbackEditText == null) {
        break missingId;
      }

      id = R.id.firstTextLine;
      TextView firstTextLine = ViewBindings.findChildViewById(rootView, id);
      if (firstTextLine == null) {
        break missingId;
      }

      id = R.id.ratingStars;
      RatingBar ratingStars = ViewBindings.findChildViewById(rootView, id);
      if (ratingStars == null) {
        break missingId;
      }

      id = R.id.secondTextLine;
      TextView secondTextLine = ViewBindings.findChildViewById(rootView, id);
      if (secondTextLine == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException here instead.
      return new AskReviewDialogBinding((LinearLayout) rootView, feedbackEditText, firstTextLine,
          ratingStars, secondTextLine);
    }
    // Reached only through a break. For example, if the rating bar is absent, the message ends
    // with the full resource name of R.id.ratingStars, and lookups after it are never tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
