/*
 * Binds the activity_social_media_settings layout, a ConstraintLayout holding a toolbar, a
 * Barrier, a Group, and four sets of image, label, divider and edit field, named for facebook,
 * instagram, twitter and yelp. Both inflate overloads end in bind, which looks up all nineteen
 * children by id in a fixed order. It builds the binding only when every one is present; the first
 * missing id stops the search and is reported in the thrown exception.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;

public final class ActivitySocialMediaSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Dividers are held as plain View, so only View methods are available on them without a cast.
   */
  @NonNull
  public final View facebookDivider;

  @NonNull
  public final ImageView facebookImage;

  @NonNull
  public final TextView facebookLabel;

  /**
   * Unlike the other three edit fields, this one is named fbEditText, matching its layout id.
   */
  @NonNull
  public final EditText fbEditText;

  @NonNull
  public final View instagramDivider;

  @NonNull
  public final EditText instagramEditText;

  @NonNull
  public final ImageView instagramImage;

  @NonNull
  public final TextView instagramLabel;

  /**
   * This is a ConstraintLayout helper, yet bind requires it like any visible child.
   */
  @NonNull
  public final Barrier labelBarrier;

  /**
   * A ConstraintLayout Group applies visibility changes to all the views it references, so setting
   * this one's visibility affects every member at once.
   */
  @NonNull
  public final Group socialMediaContent;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final View twitterDivider;

  @NonNull
  public final EditText twitterEditText;

  @NonNull
  public final ImageView twitterImage;

  @NonNull
  public final TextView twitterLabel;

  @NonNull
  public final View yelpDivider;

  @NonNull
  public final EditText yelpEditText;

  @NonNull
  public final ImageView yelpImage;

  @NonNull
  public final TextView yelpLabel;

  /**
   * Private, so only bind creates instances, after every one of the nineteen arguments has been
   * found.
   */
  private ActivitySocialMediaSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull View facebookDivider, @NonNull ImageView facebookImage,
      @NonNull TextView facebookLabel, @NonNull EditText fbEditText, @NonNull View instagramDivider,
      @NonNull EditText instagramEditText, @NonNull ImageView instagramImage,
      @NonNull TextView instagramLabel, @NonNull Barrier labelBarrier,
      @NonNull Group socialMediaContent, @NonNull MaterialToolbar toolbar,
      @NonNull View twitterDivider, @NonNull EditText twitterEditText,
      @NonNull ImageView twitterImage, @NonNull TextView twitterLabel, @NonNull View yelpDivider,
      @NonNull EditText yelpEditText, @NonNull ImageView yelpImage, @NonNull TextView yelpLabel) {
    this.rootView = rootView;
    this.facebookDivider = facebookDivider;
    this.facebookImage = facebookImage;
    this.facebookLabel = facebookLabel;
    this.fbEditText = fbEditText;
    this.instagramDivider = instagramDivider;
    this.instagramEditText = instagramEditText;
    this.instagramImage = instagramImage;
    this.instagramLabel = instagramLabel;
    this.labelBarrier = labelBarrier;
    this.socialMediaContent = socialMediaContent;
    this.toolbar = toolbar;
    this.twitterDivider = twitterDivider;
    this.twitterEditText = twitterEditText;
    this.twitterImage = twitterImage;
    this.twitterLabel = twitterLabel;
    this.yelpDivider = yelpDivider;
    this.yelpEditText = yelpEditText;
    this.yelpImage = yelpImage;
    this.yelpLabel = yelpLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySocialMediaSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment: the root is returned detached, with default layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySocialMediaSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced false so that the returned view is the layout root, which bind casts to
    // ConstraintLayout. The parent, if given, only shapes the root's layout params.
    View root = inflater.inflate(R.layout.activity_social_media_settings, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySocialMediaSettingsBinding bind(@NonNull View rootView) {
    // Set before every lookup, so after a break it holds exactly the id that was not found.
    int id;
    // Lookups run in alphabetical order of id name. For example, if both toolbar and yelpLabel are
    // missing, only toolbar is reported, because the break at toolbar ends the block.
    missingId: {
      id = R.id.facebookDivider;
      // findChildViewById yields null for an id it cannot find. A view of a different class under
      // an id fails at the assignment with ClassCastException instead.
      View facebookDivider = ViewBindings.findChildViewById(rootView, id);
      if (facebookDivider == null) {
        break missingId;
      }

      id = R.id.facebookImage;
      ImageView facebookImage = ViewBindings.findChildViewById(rootView, id);
      if (facebookImage == null) {
        break missingId;
      }

      id = R.id.facebookLabel;
      TextView facebookLabel = ViewBindings.findChildViewById(rootView, id);
      if (facebookLabel == null) {
        break missingId;
      }

      id = R.id.fbEditText;
      EditText fbEditText = ViewBindings.findChildViewById(rootView, id);
      if (fbEditText == null) {
        break missingId;
      }

      id = R.id.instagramDivider;
      View instagramDivider = ViewBindings.findChildViewById(rootView, id);
      if (instagramDivider == null) {
        break missingId;
      }

      id = R.id.instagramEditText;
      EditText instagramEditText = ViewBindings.findChildViewById(rootView, id);
      if (instagramEditText == null) {
        break missingId;
      }

      id = R.id.instagramImage;
      ImageView instagramImage = ViewBindings.findChildViewById(rootView, id);
      if (instagramImage == null) {
        break missingId;
      }

      id = R.id.instagramLabel;
      TextView instagramLabel = ViewBindings.findChildViewById(rootView, id);
      if (instagramLabel == null) {
        break missingId;
      }

      id = R.id.labelBarrier;
      Barrier labelBarrier = ViewBindings.findChildViewById(rootView, id);
      if (labelBarrier == null) {
        break missingId;
      }

      id = R.id.socialMediaContent;
      Group socialMediaContent = ViewBindings.findChildViewById(rootView, id);
      if (socialMediaContent == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.twitterDivider;
      View twitterDivider = ViewBindings.findChildViewById(rootView, id);
      if (twitterDivider == null) {
        break missingId;
      }

      id = R.id.twitterEditText;
      EditText twitterEditText = ViewBindings.findChildViewById(rootView, id);
      if (twitterEditText == null) {
        break missingId;
      }

      id = R.id.twitterImage;
      ImageView twitterImage = ViewBindings.findChildViewById(rootView, id);
      if (twitterImage == null) {
        break missingId;
      }

      id = R.id.twitterLabel;
      TextView twitterLabel = ViewBindings.findChildViewById(rootView, id);
      if (twitterLabel == null) {
        break missingId;
      }

      id = R.id.yelpDivider;
      View yelpDivider = ViewBindings.findChildViewById(rootView, id);
      if (yelpDivider == null) {
        break missingId;
      }

      id = R.id.yelpEditText;
      EditText yelpEditText = ViewBindings.findChildViewById(rootView, id);
      if (yelpEditText == null) {
        break missingId;
      }

      id = R.id.yelpImage;
      ImageView yelpImage = ViewBindings.findChildViewById(rootView, id);
      if (yelpImage == null) {
        break missingId;
      }

      id = R.id.yelpLabel;
      TextView yelpLabel = ViewBindings.findChildViewById(rootView, id);
      if (yelpLabel == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ActivitySocialMediaSettingsBinding((ConstraintLayout) rootView, facebookDivider,
          facebookImage, facebookLabel, fbEditText, instagramDivider, instagramEditText,
          instagramImage, instagramLabel, labelBarrier, socialMediaContent, toolbar,
          twitterDivider, twitterEditText, twitterImage, twitterLabel, yelpDivider, yelpEditText,
          yelpImage, yelpLabel);
    }
    // This line runs only after a break. getResourceName gives the package-qualified name, so the
    // message reads "Missing required view with ID: <package>:id/yelpLabel" for a missing
    // yelpLabel.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is a NullPointerException even though nothing was dereferenced, so callers
    // that handle lookup failures must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
