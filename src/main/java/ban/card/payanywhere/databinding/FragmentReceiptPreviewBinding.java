/*
 * Gives typed access to the views of the fragment_receipt_preview layout, whose top view must be a
 * ScrollView. inflate builds the tree and passes its root to bind. bind looks up 22 required
 * children by ID in a fixed order and stops at the first missing one with a NullPointerException
 * naming it. Otherwise it passes all of them to the private constructor. As bind is the only
 * caller of that constructor, every field of an instance refers to a view that was found.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class FragmentReceiptPreviewBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
   * ScrollView so callers need no cast.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView companyName;

  @NonNull
  public final TextView customMessageFooterTV;

  @NonNull
  public final TextView itemName;

  /**
   * Each of these is one fixed view bound by its own ID. Nothing here repeats or counts them, so
   * the number of such rows is set by the layout and this class together.
   */
  @NonNull
  public final TextView itemName1;

  @NonNull
  public final TextView itemPrice;

  @NonNull
  public final TextView itemPrice1;

  @NonNull
  public final TextView modifierN1;

  @NonNull
  public final TextView modifierN2;

  @NonNull
  public final TextView modifierN3;

  @NonNull
  public final TextView modifierName1;

  @NonNull
  public final TextView modifierP1;

  @NonNull
  public final TextView modifierP2;

  @NonNull
  public final TextView previewAddressTextView;

  @NonNull
  public final TextView previewEmailTextView;

  @NonNull
  public final TextView previewPhoneTextView;

  @NonNull
  public final TextView previewWebsiteTextView;

  @NonNull
  public final RatingBar ratingBar;

  /**
   * ratingView and socialMediaPreview are typed as LinearLayout. Their children are reachable only
   * through ViewGroup calls or through IDs bound here.
   */
  @NonNull
  public final LinearLayout ratingView;

  @NonNull
  public final ImageView receiptLogoImageView;

  @NonNull
  public final TextView receiptPreviewCustomerName;

  @NonNull
  public final LinearLayout socialMediaPreview;

  @NonNull
  public final TextView soldByName;

  private FragmentReceiptPreviewBinding(@NonNull ScrollView rootView,
      @NonNull TextView companyName, @NonNull TextView customMessageFooterTV,
      @NonNull TextView itemName, @NonNull TextView itemName1, @NonNull TextView itemPrice,
      @NonNull TextView itemPrice1, @NonNull TextView modifierN1, @NonNull TextView modifierN2,
      @NonNull TextView modifierN3, @NonNull TextView modifierName1,
      @NonNull TextView modifierP1, @NonNull TextView modifierP2,
      @NonNull TextView previewAddressTextView, @NonNull TextView previewEmailTextView,
      @NonNull TextView previewPhoneTextView, @NonNull TextView previewWebsiteTextView,
      @NonNull RatingBar ratingBar, @NonNull LinearLayout ratingView,
      @NonNull ImageView receiptLogoImageView, @NonNull TextView receiptPreviewCustomerName,
      @NonNull LinearLayout socialMediaPreview, @NonNull TextView soldByName) {
    this.rootView = rootView;
    this.companyName = companyName;
    this.customMessageFooterTV = customMessageFooterTV;
    this.itemName = itemName;
    this.itemName1 = itemName1;
    this.itemPrice = itemPrice;
    this.itemPrice1 = itemPrice1;
    this.modifierN1 = modifierN1;
    this.modifierN2 = modifierN2;
    this.modifierN3 = modifierN3;
    this.modifierName1 = modifierName1;
    this.modifierP1 = modifierP1;
    this.modifierP2 = modifierP2;
    this.previewAddressTextView = previewAddressTextView;
    this.previewEmailTextView = previewEmailTextView;
    this.previewPhoneTextView = previewPhoneTextView;
    this.previewWebsiteTextView = previewWebsiteTextView;
    this.ratingBar = ratingBar;
    this.ratingView = ratingView;
    this.receiptLogoImageView = receiptLogoImageView;
    this.receiptPreviewCustomerName = receiptPreviewCustomerName;
    this.socialMediaPreview = socialMediaPreview;
    this.soldByName = soldByName;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReceiptPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes are not resolved against a container, and the
    // caller must add getRoot() to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReceiptPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout's ScrollView rather than the
    // parent. A non-null parent still supplies layout params, and addView then attaches the root
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_receipt_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReceiptPreviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before every lookup, so when a break leaves this block it still holds the
    // ID that failed. Later IDs are never checked once one is missing.
    missingId: {
      id = R.id.companyName;
      // findChildViewById returns the declared type through generic inference, so a view of
      // another class under this ID fails here with ClassCastException instead of yielding null.
      TextView companyName = ViewBindings.findChildViewById(rootView, id);
      if (companyName == null) {
        break missingId;
      }

      id = R.id.customMessageFooterTV;
      TextView customMessageFooterTV = ViewBindings.findChildViewById(rootView, id);
      if (customMessageFooterTV == null) {
        break missingId;
      }

      id = R.id.itemName;
      TextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      id = R.id.itemName1;
      TextView itemName1 = ViewBindings.findChildViewById(rootView, id);
      if (itemName1 == null) {
        break missingId;
      }

      id = R.id.itemPrice;
      TextView itemPrice = ViewBindings.findChildViewById(rootView, id);
      if (itemPrice == null) {
        break missingId;
      }

      id = R.id.itemPrice1;
      TextView itemPrice1 = ViewBindings.findChildViewById(rootView, id);
      if (itemPrice1 == null) {
        break missingId;
      }

      id = R.id.modifierN1;
      TextView modifierN1 = ViewBindings.findChildViewById(rootView, id);
      if (modifierN1 == null) {
        break missingId;
      }

      id = R.id.modifierN2;
      TextView modifierN2 = ViewBindings.findChildViewById(rootView, id);
      if (modifierN2 == null) {
        break missingId;
      }

      id = R.id.modifierN3;
      TextView modifierN3 = ViewBindings.findChildViewById(rootView, id);
      if (modifierN3 == null) {
        break missingId;
      }

      id = R.id.modifierName1;
      TextView modifierName1 = ViewBindings.findChildViewById(rootView, id);
      if (modifierName1 == null) {
        break missingId;
      }

      id = R.id.modifierP1;
      TextView modifierP1 = ViewBindings.findChildViewById(rootView, id);
      if (modifierP1 == null) {
        break missingId;
      }

      id = R.id.modifierP2;
      TextView modifierP2 = ViewBindings.findChildViewById(rootView, id);
      if (modifierP2 == null) {
        break missingId;
      }

      id = R.id.previewAddressTextView;
      TextView previewAddressTextView = ViewBindings.findChildViewById(rootView, id);
      if (previewAddressTextView == null) {
        break missingId;
      }

      id = R.id.previewEmailTextView;
      TextView previewEmailTextView = ViewBindings.findChildViewById(rootView, id);
      if (previewEmailTextView == null) {
        break missingId;
      }

      id = R.id.previewPhoneTextView;
      TextView previewPhoneTextView = ViewBindings.findChildViewById(rootView, id);
      if (previewPhoneTextView == null) {
        break missingId;
      }

      id = R.id.previewWebsiteTextView;
      TextView previewWebsiteTextView = ViewBindings.findChildViewById(rootView, id);
      if (previewWebsiteTextView == null) {
        break missingId;
      }

      id = R.id.ratingBar;
      // Typed as RatingBar, so the view under R.id.ratingBar must be a RatingBar or a subclass of
      // it.
      RatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.ratingView;
      LinearLayout ratingView = ViewBindings.findChildViewById(rootView, id);
      if (ratingView == null) {
        break missingId;
      }

      id = R.id.receiptLogoImageView;
      ImageView receiptLogoImageView = ViewBindings.findChildViewById(rootView, id);
      if (receiptLogoImageView == null) {
        break missingId;
      }

      id = R.id.receiptPreviewCustomerName;
      TextView receiptPreviewCustomerName = ViewBindings.findChildViewById(rootView, id);
      if (receiptPreviewCustomerName == null) {
        break missingId;
      }

      id = R.id.socialMediaPreview;
      LinearLayout socialMediaPreview = ViewBindings.findChildViewById(rootView, id);
      if (socialMediaPreview == null) {
        break missingId;
      }

      id = R.id.soldByName;
      TextView soldByName = ViewBindings.findChildViewById(rootView, id);
      if (soldByName == null) {
        break missingId;
      }

      // Casting to ScrollView throws ClassCastException if the root passed to bind is some other
      // view, even after all 22 lookups succeed. Argument order must match the constructor's
      // parameters exactly: eighteen of the 23 share the TextView type, so a swap among them would
      // still compile.
      return new FragmentReceiptPreviewBinding((ScrollView) rootView, companyName,
          customMessageFooterTV, itemName, itemName1, itemPrice, itemPrice1, modifierN1, modifierN2,
          modifierN3, modifierName1, modifierP1, modifierP2, previewAddressTextView,
          previewEmailTextView, previewPhoneTextView, previewWebsiteTextView, ratingBar, ratingView,
          receiptLogoImageView, receiptPreviewCustomerName, socialMediaPreview, soldByName);
    }
    // Example: with companyName found but customMessageFooterTV absent, id equals
    // R.id.customMessageFooterTV, and the message reads Missing required view with ID: followed by
    // its package:id/customMessageFooterTV resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
