/*
 * Gives typed, non-null access to every view that this code requires from the receipt settings
 * layout, so callers never look views up by id themselves. Control runs from either inflate
 * overload, which inflates R.layout.fragment_receipt_settings and may add the result to a parent,
 * into bind. bind looks up each required view beneath the root and hands them all to the private
 * constructor. bind either returns a fully populated instance or throws NullPointerException
 * naming the first id it could not find, so a half-filled binding is never returned. Every field
 * is final and set once, so one instance describes exactly one inflated view tree.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Instances come only from bind, because the constructor is private. getRoot meets the ViewBinding
 * contract by returning the scroll view that bind received as the layout's outermost view.
 */
public final class FragmentReceiptSettingsBinding implements ViewBinding {
  /**
   * Typed as NestedScrollView because bind casts the passed root to that type before constructing.
   * It stays private and is reached only through getRoot.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Typed as plain View, like the other dividers, so callers get only the methods every view has
   * unless they cast.
   */
  @NonNull
  public final View addressDivider;

  /**
   * Text fields come in pairs: a TextInputEditText and the TextInputLayout that wraps it. Text is
   * read and written on the edit text, while hint and error display are set on the matching layout
   * field.
   */
  @NonNull
  public final TextInputEditText addressLineOneEditText;

  @NonNull
  public final TextInputLayout addressLineOneInputLayout;

  @NonNull
  public final TextView addressTitleTv;

  @NonNull
  public final TextInputEditText bccEmailEditText;

  @NonNull
  public final TextInputLayout bccEmailInputLayout;

  @NonNull
  public final TextInputEditText cityEditText;

  @NonNull
  public final TextInputLayout cityInputLayout;

  @NonNull
  public final TextView companyLogoDescriptionTv;

  @NonNull
  public final TextView companyLogoTitleTv;

  @NonNull
  public final TextInputEditText companyNameEditText;

  @NonNull
  public final TextInputLayout companyNameInputLayout;

  /**
   * A Spinner shows no choices until an adapter is set on it. This class sets none, so the code
   * that uses this binding must supply the entries.
   */
  @NonNull
  public final Spinner customerCopyReceiptOptions;

  /**
   * The SwitchCompat fields expose their state through isChecked and setChecked. The binding only
   * stores the references and registers no listeners, so reacting to toggles is left to its users.
   */
  @NonNull
  public final SwitchCompat customerRatingSwitch;

  @NonNull
  public final View customizeReceiptDivider;

  @NonNull
  public final TextView customizeReceiptTitleTv;

  @NonNull
  public final SwitchCompat displayLogoSwitch;

  @NonNull
  public final SwitchCompat displaySaleLocationSwitch;

  @NonNull
  public final SwitchCompat displaySocialMediaSwitch;

  @NonNull
  public final TextInputEditText emailAddressEditText;

  @NonNull
  public final TextInputLayout emailAddressInputLayout;

  @NonNull
  public final SwitchCompat emailBCCSwitch;

  @NonNull
  public final TextView enableESNDescriptionTv;

  @NonNull
  public final TextView enableESNLabel;

  @NonNull
  public final SwitchCompat enableESNSwitch;

  @NonNull
  public final TextView enableReceiptOptionsDescriptionTv;

  @NonNull
  public final SwitchCompat enableReceiptOptionsSwitch;

  @NonNull
  public final TextView enableReceiptSettingsLabel;

  @NonNull
  public final View footerDivider;

  @NonNull
  public final TextInputEditText footerEditText;

  @NonNull
  public final TextInputLayout footerInputLayout;

  @NonNull
  public final TextView footerTitleTv;

  @NonNull
  public final View generalSettingsDivider;

  @NonNull
  public final TextView logoCamera;

  @NonNull
  public final TextView manageSocialMediaView;

  @NonNull
  public final TextView previewReceiptView;

  /**
   * Only the reference is held here. Loading or clearing the logo image is done by whoever uses
   * the binding.
   */
  @NonNull
  public final ImageView receiptLogoImageView;

  @NonNull
  public final Spinner receiptOptionSettingsSpinner;

  /**
   * A ConstraintLayout Group is not drawn itself. It applies its visibility and elevation to the
   * views it references, so changing its visibility shows or hides all of those views together.
   */
  @NonNull
  public final Group receiptOptionsSettingToggleRL;

  @NonNull
  public final TextView settingsTitleTv;

  @NonNull
  public final SwitchCompat showCustomInvoice;

  @NonNull
  public final SwitchCompat soldBySwitch;

  @NonNull
  public final TextInputEditText stateEditText;

  @NonNull
  public final TextInputLayout stateInputLayout;

  @NonNull
  public final TextInputEditText telephoneEditText;

  @NonNull
  public final TextInputLayout telephoneInputLayout;

  @NonNull
  public final TextInputEditText websiteURLEditText;

  @NonNull
  public final TextInputLayout websiteURLInputLayout;

  @NonNull
  public final TextInputEditText zipCodeEditText;

  @NonNull
  public final TextInputLayout zipCodeInputLayout;

  /**
   * Many parameters share a type, for example the many TextInputEditText and SwitchCompat ones.
   * That means two arguments swapped in bind would still compile but would put the wrong view in a
   * field. Keep the parameter order and bind's argument order in step when adding or removing a
   * view.
   */
  private FragmentReceiptSettingsBinding(@NonNull NestedScrollView rootView,
      @NonNull View addressDivider, @NonNull TextInputEditText addressLineOneEditText,
      @NonNull TextInputLayout addressLineOneInputLayout, @NonNull TextView addressTitleTv,
      @NonNull TextInputEditText bccEmailEditText, @NonNull TextInputLayout bccEmailInputLayout,
      @NonNull TextInputEditText cityEditText, @NonNull TextInputLayout cityInputLayout,
      @NonNull TextView companyLogoDescriptionTv, @NonNull TextView companyLogoTitleTv,
      @NonNull TextInputEditText companyNameEditText,
      @NonNull TextInputLayout companyNameInputLayout,
      @NonNull Spinner customerCopyReceiptOptions, @NonNull SwitchCompat customerRatingSwitch,
      @NonNull View customizeReceiptDivider, @NonNull TextView customizeReceiptTitleTv,
      @NonNull SwitchCompat displayLogoSwitch, @NonNull SwitchCompat displaySaleLocationSwitch,
      @NonNull SwitchCompat displaySocialMediaSwitch,
      @NonNull TextInputEditText emailAddressEditText,
      @NonNull TextInputLayout emailAddressInputLayout, @NonNull SwitchCompat emailBCCSwitch,
      @NonNull TextView enableESNDescriptionTv, @NonNull TextView enableESNLabel,
      @NonNull SwitchCompat enableESNSwitch, @NonNull TextView enableReceiptOptionsDescriptionTv,
      @NonNull SwitchCompat enableReceiptOptionsSwitch,
      @NonNull TextView enableReceiptSettingsLabel, @NonNull View footerDivider,
      @NonNull TextInputEditText footerEditText, @NonNull TextInputLayout footerInputLayout,
      @NonNull TextView footerTitleTv, @NonNull View generalSettingsDivider,
      @NonNull TextView logoCamera, @NonNull TextView manageSocialMediaView,
      @NonNull TextView previewReceiptView, @NonNull ImageView receiptLogoImageView,
      @NonNull Spinner receiptOptionSettingsSpinner,
      @NonNull Group receiptOptionsSettingToggleRL, @NonNull TextView settingsTitleTv,
      @NonNull SwitchCompat showCustomInvoice, @NonNull SwitchCompat soldBySwitch,
      @NonNull TextInputEditText stateEditText, @NonNull TextInputLayout stateInputLayout,
      @NonNull TextInputEditText telephoneEditText,
      @NonNull TextInputLayout telephoneInputLayout,
      @NonNull TextInputEditText websiteURLEditText,
      @NonNull TextInputLayout websiteURLInputLayout, @NonNull TextInputEditText zipCodeEditText,
      @NonNull TextInputLayout zipCodeInputLayout) {
    // Each argument is stored as is. Because the fields are final, pointing at a different view
    // tree means calling bind or inflate again to get a new instance.
    this.rootView = rootView;
    this.addressDivider = addressDivider;
    this.addressLineOneEditText = addressLineOneEditText;
    this.addressLineOneInputLayout = addressLineOneInputLayout;
    this.addressTitleTv = addressTitleTv;
    this.bccEmailEditText = bccEmailEditText;
    this.bccEmailInputLayout = bccEmailInputLayout;
    this.cityEditText = cityEditText;
    this.cityInputLayout = cityInputLayout;
    this.companyLogoDescriptionTv = companyLogoDescriptionTv;
    this.companyLogoTitleTv = companyLogoTitleTv;
    this.companyNameEditText = companyNameEditText;
    this.companyNameInputLayout = companyNameInputLayout;
    this.customerCopyReceiptOptions = customerCopyReceiptOptions;
    this.customerRatingSwitch = customerRatingSwitch;
    this.customizeReceiptDivider = customizeReceiptDivider;
    this.customizeReceiptTitleTv = customizeReceiptTitleTv;
    this.displayLogoSwitch = displayLogoSwitch;
    this.displaySaleLocationSwitch = displaySaleLocationSwitch;
    this.displaySocialMediaSwitch = displaySocialMediaSwitch;
    this.emailAddressEditText = emailAddressEditText;
    this.emailAddressInputLayout = emailAddressInputLayout;
    this.emailBCCSwitch = emailBCCSwitch;
    this.enableESNDescriptionTv = enableESNDescriptionTv;
    this.enableESNLabel = enableESNLabel;
    this.enableESNSwitch = enableESNSwitch;
    this.enableReceiptOptionsDescriptionTv = enableReceiptOptionsDescriptionTv;
    this.enableReceiptOptionsSwitch = enableReceiptOptionsSwitch;
    this.enableReceiptSettingsLabel = enableReceiptSettingsLabel;
    this.footerDivider = footerDivider;
    this.footerEditText = footerEditText;
    this.footerInputLayout = footerInputLayout;
    this.footerTitleTv = footerTitleTv;
    this.generalSettingsDivider = generalSettingsDivider;
    this.logoCamera = logoCamera;
    this.manageSocialMediaView = manageSocialMediaView;
    this.previewReceiptView = previewReceiptView;
    this.receiptLogoImageView = receiptLogoImageView;
    this.receiptOptionSettingsSpinner = receiptOptionSettingsSpinner;
    this.receiptOptionsSettingToggleRL = receiptOptionsSettingToggleRL;
    this.settingsTitleTv = settingsTitleTv;
    this.showCustomInvoice = showCustomInvoice;
    this.soldBySwitch = soldBySwitch;
    this.stateEditText = stateEditText;
    this.stateInputLayout = stateInputLayout;
    this.telephoneEditText = telephoneEditText;
    this.telephoneInputLayout = telephoneInputLayout;
    this.websiteURLEditText = websiteURLEditText;
    this.websiteURLInputLayout = websiteURLInputLayout;
    this.zipCodeEditText = zipCodeEditText;
    this.zipCodeInputLayout = zipCodeInputLayout;
  }

  /**
   * Returns the NestedScrollView type, which is narrower than the View declared by ViewBinding.
   * Callers can therefore use scroll-view methods without a cast.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Convenience form for callers with no parent. The root is inflated detached.
   */
  @NonNull
  public static FragmentReceiptSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater has no parent to create layout params from, so the root's
    // own layout_ attributes are not applied until something adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReceiptSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent forced to false even when the caller asked to attach. Passing
    // parent still lets LayoutInflater build layout params for the root from it, and attaching is
    // then done separately below.
    View root = inflater.inflate(R.layout.fragment_receipt_settings, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it. The
    // Nullable annotation only covers the case where attachToParent is false.
    if (attachToParent) {
      // The root is added after inflation as the last child of parent. It therefore appears after
      // any children parent already holds.
      parent.addView(root);
    }
    // Lookups run on the inflated root whether or not it was attached. A missing view therefore
    // throws here even though the root may already have been added to parent.
    return bind(root);
  }

  /**
   * rootView must be the outermost view of this layout. The lookups search only beneath it, and
   * the final step casts it to NestedScrollView, which throws ClassCastException for any other
   * type once all lookups succeed. Passing a parent container instead of the layout root would
   * make that cast fail.
   */
  @NonNull
  public static FragmentReceiptSettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception below.
    int id;
    // The labeled block splits success from failure. Success returns from inside the block, so the
    // code after the block runs only after a break caused by a missing view.
    missingId: {
      // Example: if address_divider is found but addressLineOneEditText is not, id still holds
      // R.id.addressLineOneEditText when the break fires. The exception then names that view. Only
      // the first missing view in this order is reported, even if several are absent.
      id = R.id.address_divider;
      // findChildViewById searches the descendants of rootView and returns null when no view has
      // the id. A null result sends control to the throw rather than continuing with a null field.
      View addressDivider = ViewBindings.findChildViewById(rootView, id);
      if (addressDivider == null) {
        break missingId;
      }

      id = R.id.addressLineOneEditText;
      // The generic return type is inferred from the variable. A view with this id but a different
      // widget class fails with ClassCastException on assignment, not with the missing-view
      // message.
      TextInputEditText addressLineOneEditText = ViewBindings.findChildViewById(rootView, id);
      if (addressLineOneEditText == null) {
        break missingId;
      }

      id = R.id.addressLineOneInputLayout;
      TextInputLayout addressLineOneInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (addressLineOneInputLayout == null) {
        break missingId;
      }

      id = R.id.address_title_tv;
      TextView addressTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (addressTitleTv == null) {
        break missingId;
      }

      id = R.id.bccEmailEditText;
      TextInputEditText bccEmailEditText = ViewBindings.findChildViewById(rootView, id);
      if (bccEmailEditText == null) {
        break missingId;
      }

      id = R.id.bccEmailInputLayout;
      TextInputLayout bccEmailInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (bccEmailInputLayout == null) {
        break missingId;
      }

      id = R.id.cityEditText;
      TextInputEditText cityEditText = ViewBindings.findChildViewById(rootView, id);
      if (cityEditText == null) {
        break missingId;
      }

      id = R.id.cityInputLayout;
      TextInputLayout cityInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (cityInputLayout == null) {
        break missingId;
      }

      id = R.id.company_logo_description_tv;
      TextView companyLogoDescriptionTv = ViewBindings.findChildViewById(rootView, id);
      if (companyLogoDescriptionTv == null) {
        break missingId;
      }

      id = R.id.company_logo_title_tv;
      TextView companyLogoTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (companyLogoTitleTv == null) {
        break missingId;
      }

      id = R.id.companyNameEditText;
      TextInputEditText companyNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (companyNameEditText == null) {
        break missingId;
      }

      id = R.id.companyNameInputLayout;
      TextInputLayout companyNameInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (companyNameInputLayout == null) {
        break missingId;
      }

      // The lookup order matches the constructor's parameter order. Adding a view means inserting
      // its lookup here and its argument in the same place below.
      id = R.id.customer_copy_receipt_options;
      Spinner customerCopyReceiptOptions = ViewBindings.findChildViewById(rootView, id);
      if (customerCopyReceiptOptions == null) {
        break missingId;
      }

      id = R.id.customerRatingSwitch;
      SwitchCompat customerRatingSwitch = ViewBindings.findChildViewById(rootView, id);
      if (customerRatingSwitch == null) {
        break missingId;
      }

      id = R.id.customize_receipt_divider;
      View customizeReceiptDivider = ViewBindings.findChildViewById(rootView, id);
      if (customizeReceiptDivider == null) {
        break missingId;
      }

      id = R.id.customize_receipt_title_tv;
      TextView customizeReceiptTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (customizeReceiptTitleTv == null) {
        break missingId;
      }

      id = R.id.displayLogoSwitch;
      SwitchCompat displayLogoSwitch = ViewBindings.findChildViewById(rootView, id);
      if (displayLogoSwitch == null) {
        break missingId;
      }

      id = R.id.displaySaleLocationSwitch;
      SwitchCompat displaySaleLocationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (displaySaleLocationSwitch == null) {
        break missingId;
      }

      id = R.id.displaySocialMediaSwitch;
      SwitchCompat displaySocialMediaSwitch = ViewBindings.findChildViewById(rootView, id);
      if (displaySocialMediaSwitch == null) {
        break missingId;
      }

      id = R.id.emailAddressEditText;
      TextInputEditText emailAddressEditText = ViewBindings.findChildViewById(rootView, id);
      if (emailAddressEditText == null) {
        break missingId;
      }

      id = R.id.emailAddressInputLayout;
      TextInputLayout emailAddressInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailAddressInputLayout == null) {
        break missingId;
      }

      id = R.id.emailBCCSwitch;
      SwitchCompat emailBCCSwitch = ViewBindings.findChildViewById(rootView, id);
      if (emailBCCSwitch == null) {
        break missingId;
      }

      // Ids are whatever the layout declares, whether snake_case or camelCase. Field names are
      // camelCase forms of them, so the id and the field can look different.
      id = R.id.enable_ESN_description_tv;
      TextView enableESNDescriptionTv = ViewBindings.findChildViewById(rootView, id);
      if (enableESNDescriptionTv == null) {
        break missingId;
      }

      id = R.id.enableESNLabel;
      TextView enableESNLabel = ViewBindings.findChildViewById(rootView, id);
      if (enableESNLabel == null) {
        break missingId;
      }

      id = R.id.enableESNSwitch;
      SwitchCompat enableESNSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enableESNSwitch == null) {
        break missingId;
      }

      id = R.id.enable_receipt_options_description_tv;
      TextView enableReceiptOptionsDescriptionTv = ViewBindings.findChildViewById(rootView, id);
      if (enableReceiptOptionsDescriptionTv == null) {
        break missingId;
      }

      id = R.id.enableReceiptOptionsSwitch;
      SwitchCompat enableReceiptOptionsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enableReceiptOptionsSwitch == null) {
        break missingId;
      }

      id = R.id.enableReceiptSettingsLabel;
      TextView enableReceiptSettingsLabel = ViewBindings.findChildViewById(rootView, id);
      if (enableReceiptSettingsLabel == null) {
        break missingId;
      }

      id = R.id.footer_divider;
      View footerDivider = ViewBindings.findChildViewById(rootView, id);
      if (footerDivider == null) {
        break missingId;
      }

      id = R.id.footerEditText;
      TextInputEditText footerEditText = ViewBindings.findChildViewById(rootView, id);
      if (footerEditText == null) {
        break missingId;
      }

      id = R.id.footerInputLayout;
      TextInputLayout footerInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerInputLayout == null) {
        break missingId;
      }

      id = R.id.footer_title_tv;
      TextView footerTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (footerTitleTv == null) {
        break missingId;
      }

      id = R.id.general_settings_divider;
      View generalSettingsDivider = ViewBindings.findChildViewById(rootView, id);
      if (generalSettingsDivider == null) {
        break missingId;
      }

      id = R.id.logoCamera;
      TextView logoCamera = ViewBindings.findChildViewById(rootView, id);
      if (logoCamera == null) {
        break missingId;
      }

      id = R.id.manageSocialMediaView;
      TextView manageSocialMediaView = ViewBindings.findChildViewById(rootView, id);
      if (manageSocialMediaView == null) {
        break missingId;
      }

      id = R.id.previewReceiptView;
      TextView previewReceiptView = ViewBindings.findChildViewById(rootView, id);
      if (previewReceiptView == null) {
        break missingId;
      }

      id = R.id.receiptLogoImageView;
      ImageView receiptLogoImageView = ViewBindings.findChildViewById(rootView, id);
      if (receiptLogoImageView == null) {
        break missingId;
      }

      id = R.id.receiptOptionSettingsSpinner;
      Spinner receiptOptionSettingsSpinner = ViewBindings.findChildViewById(rootView, id);
      if (receiptOptionSettingsSpinner == null) {
        break missingId;
      }

      // The Group is found like any other view, because it sits in the hierarchy under rootView
      // even though it draws nothing.
      id = R.id.receiptOptionsSettingToggleRL;
      Group receiptOptionsSettingToggleRL = ViewBindings.findChildViewById(rootView, id);
      if (receiptOptionsSettingToggleRL == null) {
        break missingId;
      }

      id = R.id.settings_title_tv;
      TextView settingsTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (settingsTitleTv == null) {
        break missingId;
      }

      id = R.id.show_custom_invoice;
      SwitchCompat showCustomInvoice = ViewBindings.findChildViewById(rootView, id);
      if (showCustomInvoice == null) {
        break missingId;
      }

      id = R.id.soldBySwitch;
      SwitchCompat soldBySwitch = ViewBindings.findChildViewById(rootView, id);
      if (soldBySwitch == null) {
        break missingId;
      }

      id = R.id.stateEditText;
      TextInputEditText stateEditText = ViewBindings.findChildViewById(rootView, id);
      if (stateEditText == null) {
        break missingId;
      }

      id = R.id.stateInputLayout;
      TextInputLayout stateInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (stateInputLayout == null) {
        break missingId;
      }

      id = R.id.telephoneEditText;
      TextInputEditText telephoneEditText = ViewBindings.findChildViewById(rootView, id);
      if (telephoneEditText == null) {
        break missingId;
      }

      id = R.id.telephoneInputLayout;
      TextInputLayout telephoneInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (telephoneInputLayout == null) {
        break missingId;
      }

      id = R.id.websiteURLEditText;
      TextInputEditText websiteURLEditText = ViewBindings.findChildViewById(rootView, id);
      if (websiteURLEditText == null) {
        break missingId;
      }

      id = R.id.websiteURLInputLayout;
      TextInputLayout websiteURLInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (websiteURLInputLayout == null) {
        break missingId;
      }

      id = R.id.zipCodeEditText;
      TextInputEditText zipCodeEditText = ViewBindings.findChildViewById(rootView, id);
      if (zipCodeEditText == null) {
        break missingId;
      }

      // The last lookup. Reaching the constructor call below means every required view was found
      // non-null.
      id = R.id.zipCodeInputLayout;
      TextInputLayout zipCodeInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (zipCodeInputLayout == null) {
        break missingId;
      }

      // The cast is done only here, after all lookups succeed. A layout whose root is not a
      // NestedScrollView therefore fails here and not earlier.
      return new FragmentReceiptSettingsBinding((NestedScrollView) rootView, addressDivider,
          addressLineOneEditText, addressLineOneInputLayout, addressTitleTv, bccEmailEditText,
          bccEmailInputLayout, cityEditText, cityInputLayout, companyLogoDescriptionTv,
          companyLogoTitleTv, companyNameEditText, companyNameInputLayout, customerCopyReceiptOptions,
          customerRatingSwitch, customizeReceiptDivider, customizeReceiptTitleTv, displayLogoSwitch,
          displaySaleLocationSwitch, displaySocialMediaSwitch, emailAddressEditText,
          emailAddressInputLayout, emailBCCSwitch, enableESNDescriptionTv, enableESNLabel,
          enableESNSwitch, enableReceiptOptionsDescriptionTv, enableReceiptOptionsSwitch,
          enableReceiptSettingsLabel, footerDivider, footerEditText, footerInputLayout, footerTitleTv,
          generalSettingsDivider, logoCamera, manageSocialMediaView, previewReceiptView,
          receiptLogoImageView, receiptOptionSettingsSpinner, receiptOptionsSettingToggleRL,
          settingsTitleTv, showCustomInvoice, soldBySwitch, stateEditText, stateInputLayout,
          telephoneEditText, telephoneInputLayout, websiteURLEditText, websiteURLInputLayout,
          zipCodeEditText, zipCodeInputLayout);
    }
    // getResourceName turns the numeric id into a readable name of the form package:type/entry,
    // for example ban.card.payanywhere:id/cityEditText. That makes the message say which view is
    // missing rather than print a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is an unchecked NullPointerException and no partial binding is returned. A
    // caller that wants to recover must catch it around bind or inflate.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
