/*
 * Gives typed access to the views of the settings layout R.layout.fragment_settings, so callers
 * reach each switch, row and text field through a final field instead of repeated id lookups. The
 * inflate overloads build the view tree and hand its root to bind, which looks up every required
 * child by id in a fixed order, wraps the three tip toggle subtrees in AmountTypeToggleBinding
 * objects, and only then calls the private constructor that stores the results. A missing id stops
 * bind with a NullPointerException naming that id, so no instance ever holds a null field. getRoot
 * returns the ScrollView that bind was given.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.jalrorex.view.CustomDiscountEditText;
import com.jalrorex.view.CustomNumberEditText;

/**
 * Instances come only from bind, directly or through inflate, because the constructor is private.
 * Implementing ViewBinding lets code written against that interface reach the root through getRoot
 * without knowing this class.
 */
public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. It is the same object passed to bind and cast to
   * ScrollView there, so a layout whose root is another view type fails with ClassCastException
   * while bind builds the instance.
   */
  @NonNull
  private final ScrollView rootScrollView;

  /**
   * Each field below is set once in the constructor and is never null, because bind returns an
   * instance only after every lookup has found its view.
   */
  @NonNull
  public final TextView appBusinessTheme;

  @NonNull
  public final RelativeLayout appBusinessThemeLayout;

  @NonNull
  public final TextView appBusinessThemeSelected;

  @NonNull
  public final LinearLayout autoTaxLayout;

  @NonNull
  public final SwitchCompat autoTaxSwitch;

  @NonNull
  public final TextView avsDescription;

  @NonNull
  public final TextView bluetoothBarcodeScanners;

  @NonNull
  public final TextView bluetoothCardReader;

  @NonNull
  public final TextView cashDiscountTV;

  @NonNull
  public final RelativeLayout combineTipSignLayout;

  @NonNull
  public final SwitchCompat combineTipSignSwitch;

  @NonNull
  public final TextView defaultSaleOptions;

  @NonNull
  public final ConstraintLayout enablePaperSignLayout;

  @NonNull
  public final SwitchCompat enablePerTransSwitch;

  @NonNull
  public final RelativeLayout enableTipsLayout;

  @NonNull
  public final SwitchCompat enableTipsSwitch;

  @NonNull
  public final SwitchCompat expressTaxSwitch;

  @NonNull
  public final TextView firmwareUpdate;

  @NonNull
  public final LinearLayout focusView;

  @NonNull
  public final TextView fundingSettings;

  @NonNull
  public final ConstraintLayout ignoreAVSLayout;

  @NonNull
  public final SwitchCompat ignoreAVSSwitch;

  @NonNull
  public final TextView invoiceNumberTextView;

  @NonNull
  public final TextView kitchenDisplays;

  @NonNull
  public final TextView manualcapture;

  @NonNull
  public final TextView paperSignDescription;

  @NonNull
  public final SwitchCompat paperSignSwitch;

  @NonNull
  public final TextView paymentTypesRow;

  @NonNull
  public final TextView permissionsView;

  @NonNull
  public final TextView pinSettings;

  @NonNull
  public final TextView printerCashDrawers;

  @NonNull
  public final TextView receiptSettings;

  @NonNull
  public final SwitchCompat requireSignatureSwitch;

  @NonNull
  public final TextView secondScreen;

  @NonNull
  public final TextView security;

  @NonNull
  public final LinearLayout setEnableTaxPerTrans;

  @NonNull
  public final LinearLayout setExpressItemTax;

  @NonNull
  public final LinearLayout setTax;

  @NonNull
  public final CustomNumberEditText setTaxValue;

  @NonNull
  public final TextView signatureDescription;

  @NonNull
  public final ConstraintLayout signatureLayout;

  @NonNull
  public final LinearLayout sync;

  @NonNull
  public final ImageView syncIcon;

  @NonNull
  public final TextView ticketsRow;

  @NonNull
  public final LinearLayout tip1Row;

  /**
   * Holds a nested binding, not a view. bind finds the view with id tip1Toggle and passes it to
   * AmountTypeToggleBinding.bind, so the toggle's own children are reached through this object.
   */
  @NonNull
  public final AmountTypeToggleBinding tip1Toggle;

  @NonNull
  public final CustomDiscountEditText tip1Value;

  @NonNull
  public final LinearLayout tip2Row;

  /**
   * Built the same way as tip1Toggle, from the view with id tip2Toggle; tip3Toggle below follows
   * the same pattern.
   */
  @NonNull
  public final AmountTypeToggleBinding tip2Toggle;

  @NonNull
  public final CustomDiscountEditText tip2Value;

  @NonNull
  public final LinearLayout tip3Row;

  @NonNull
  public final AmountTypeToggleBinding tip3Toggle;

  @NonNull
  public final CustomDiscountEditText tip3Value;

  @NonNull
  public final SwitchCompat tipBeforeTransaction;

  /**
   * Only assigns and checks nothing, relying on bind to have rejected missing views. The parameter
   * order must match the argument list in bind exactly. Many neighbouring parameters share a type,
   * such as the runs of TextView and SwitchCompat, so swapping two of them would still compile yet
   * wire a field to the wrong view.
   */
  private FragmentSettingsBinding(@NonNull ScrollView rootScrollView,
      @NonNull TextView appBusinessTheme, @NonNull RelativeLayout appBusinessThemeLayout,
      @NonNull TextView appBusinessThemeSelected, @NonNull LinearLayout autoTaxLayout,
      @NonNull SwitchCompat autoTaxSwitch, @NonNull TextView avsDescription,
      @NonNull TextView bluetoothBarcodeScanners, @NonNull TextView bluetoothCardReader,
      @NonNull TextView cashDiscountTV, @NonNull RelativeLayout combineTipSignLayout,
      @NonNull SwitchCompat combineTipSignSwitch, @NonNull TextView defaultSaleOptions,
      @NonNull ConstraintLayout enablePaperSignLayout, @NonNull SwitchCompat enablePerTransSwitch,
      @NonNull RelativeLayout enableTipsLayout, @NonNull SwitchCompat enableTipsSwitch,
      @NonNull SwitchCompat expressTaxSwitch, @NonNull TextView firmwareUpdate,
      @NonNull LinearLayout focusView, @NonNull TextView fundingSettings,
      @NonNull ConstraintLayout ignoreAVSLayout, @NonNull SwitchCompat ignoreAVSSwitch,
      @NonNull TextView invoiceNumberTextView, @NonNull TextView kitchenDisplays,
      @NonNull TextView manualcapture, @NonNull TextView paperSignDescription,
      @NonNull SwitchCompat paperSignSwitch, @NonNull TextView paymentTypesRow,
      @NonNull TextView permissionsView, @NonNull TextView pinSettings,
      @NonNull TextView printerCashDrawers, @NonNull TextView receiptSettings,
      @NonNull SwitchCompat requireSignatureSwitch, @NonNull TextView secondScreen,
      @NonNull TextView security, @NonNull LinearLayout setEnableTaxPerTrans,
      @NonNull LinearLayout setExpressItemTax, @NonNull LinearLayout setTax,
      @NonNull CustomNumberEditText setTaxValue, @NonNull TextView signatureDescription,
      @NonNull ConstraintLayout signatureLayout, @NonNull LinearLayout sync,
      @NonNull ImageView syncIcon, @NonNull TextView ticketsRow, @NonNull LinearLayout tip1Row,
      @NonNull AmountTypeToggleBinding tip1Toggle, @NonNull CustomDiscountEditText tip1Value,
      @NonNull LinearLayout tip2Row, @NonNull AmountTypeToggleBinding tip2Toggle,
      @NonNull CustomDiscountEditText tip2Value, @NonNull LinearLayout tip3Row,
      @NonNull AmountTypeToggleBinding tip3Toggle, @NonNull CustomDiscountEditText tip3Value,
      @NonNull SwitchCompat tipBeforeTransaction) {
    // The root is stored apart from the named children and is reached only through getRoot.
    this.rootScrollView = rootScrollView;
    this.appBusinessTheme = appBusinessTheme;
    this.appBusinessThemeLayout = appBusinessThemeLayout;
    this.appBusinessThemeSelected = appBusinessThemeSelected;
    this.autoTaxLayout = autoTaxLayout;
    this.autoTaxSwitch = autoTaxSwitch;
    this.avsDescription = avsDescription;
    this.bluetoothBarcodeScanners = bluetoothBarcodeScanners;
    this.bluetoothCardReader = bluetoothCardReader;
    this.cashDiscountTV = cashDiscountTV;
    this.combineTipSignLayout = combineTipSignLayout;
    this.combineTipSignSwitch = combineTipSignSwitch;
    this.defaultSaleOptions = defaultSaleOptions;
    this.enablePaperSignLayout = enablePaperSignLayout;
    this.enablePerTransSwitch = enablePerTransSwitch;
    this.enableTipsLayout = enableTipsLayout;
    this.enableTipsSwitch = enableTipsSwitch;
    this.expressTaxSwitch = expressTaxSwitch;
    this.firmwareUpdate = firmwareUpdate;
    this.focusView = focusView;
    this.fundingSettings = fundingSettings;
    this.ignoreAVSLayout = ignoreAVSLayout;
    this.ignoreAVSSwitch = ignoreAVSSwitch;
    this.invoiceNumberTextView = invoiceNumberTextView;
    this.kitchenDisplays = kitchenDisplays;
    this.manualcapture = manualcapture;
    this.paperSignDescription = paperSignDescription;
    this.paperSignSwitch = paperSignSwitch;
    this.paymentTypesRow = paymentTypesRow;
    this.permissionsView = permissionsView;
    this.pinSettings = pinSettings;
    this.printerCashDrawers = printerCashDrawers;
    this.receiptSettings = receiptSettings;
    this.requireSignatureSwitch = requireSignatureSwitch;
    this.secondScreen = secondScreen;
    this.security = security;
    this.setEnableTaxPerTrans = setEnableTaxPerTrans;
    this.setExpressItemTax = setExpressItemTax;
    this.setTax = setTax;
    this.setTaxValue = setTaxValue;
    this.signatureDescription = signatureDescription;
    this.signatureLayout = signatureLayout;
    this.sync = sync;
    this.syncIcon = syncIcon;
    this.ticketsRow = ticketsRow;
    this.tip1Row = tip1Row;
    this.tip1Toggle = tip1Toggle;
    this.tip1Value = tip1Value;
    this.tip2Row = tip2Row;
    this.tip2Toggle = tip2Toggle;
    this.tip2Value = tip2Value;
    this.tip3Row = tip3Row;
    this.tip3Toggle = tip3Toggle;
    this.tip3Value = tip3Value;
    this.tipBeforeTransaction = tipBeforeTransaction;
  }

  /**
   * No work is done here; every call returns the same ScrollView captured at construction.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootScrollView;
  }

  /**
   * Shortcut for the three-argument form with no parent and no attaching. With a null parent,
   * LayoutInflater has no container from which to build the root's layout parameters.
   */
  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When parent is given, it supplies layout parameters for the root even if attachToParent is
   * false. When attachToParent is true, parent must not be null, because the root is then added
   * with parent.addView and a null parent throws NullPointerException there.
   */
  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root rather than
    // parent. That root is what bind needs, because bind casts it to ScrollView and searches
    // beneath it.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    // Attaching happens here instead, after inflation, which keeps the value returned above
    // pointing at the layout root in both cases.
    if (attachToParent) {
      parent.addView(root);
    }
    // If a view is missing, bind throws; when attachToParent was true, the root has already been
    // added to parent by then.
    return bind(root);
  }

  /**
   * Usable on its own for a view tree inflated elsewhere from the same layout. It looks up each
   * required id under rootView in a fixed order, fifty-four lookups in all, and either returns a
   * fully built instance or throws; it never returns null or a partial binding.
   */
  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // The first view that is not found breaks out with its id, which names it in the error below.
    int id;
    // Leaving this block by break skips the return at its end and lands on the error path below.
    // Falling off the end is impossible because the block ends in return.
    missingId: {
      // Each step assigns id before the lookup, which keeps id in step with the view being
      // searched for. If several views are absent, only the first in this order is reported: with
      // both autoTaxLayout and tip3Value missing, the message names autoTaxLayout.
      id = R.id.appBusinessTheme;
      // The generic result is assigned straight to the declared type. A view of another class
      // under this id would throw ClassCastException here rather than break out to the
      // missing-view error.
      TextView appBusinessTheme = ViewBindings.findChildViewById(rootView, id);
      if (appBusinessTheme == null) {
        break missingId;
      }

      id = R.id.appBusinessThemeLayout;
      RelativeLayout appBusinessThemeLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBusinessThemeLayout == null) {
        break missingId;
      }

      id = R.id.appBusinessThemeSelected;
      TextView appBusinessThemeSelected = ViewBindings.findChildViewById(rootView, id);
      if (appBusinessThemeSelected == null) {
        break missingId;
      }

      id = R.id.autoTaxLayout;
      LinearLayout autoTaxLayout = ViewBindings.findChildViewById(rootView, id);
      if (autoTaxLayout == null) {
        break missingId;
      }

      id = R.id.autoTaxSwitch;
      SwitchCompat autoTaxSwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoTaxSwitch == null) {
        break missingId;
      }

      id = R.id.avsDescription;
      TextView avsDescription = ViewBindings.findChildViewById(rootView, id);
      if (avsDescription == null) {
        break missingId;
      }

      id = R.id.bluetoothBarcodeScanners;
      TextView bluetoothBarcodeScanners = ViewBindings.findChildViewById(rootView, id);
      if (bluetoothBarcodeScanners == null) {
        break missingId;
      }

      id = R.id.bluetoothCardReader;
      TextView bluetoothCardReader = ViewBindings.findChildViewById(rootView, id);
      if (bluetoothCardReader == null) {
        break missingId;
      }

      id = R.id.cashDiscountTV;
      TextView cashDiscountTV = ViewBindings.findChildViewById(rootView, id);
      if (cashDiscountTV == null) {
        break missingId;
      }

      id = R.id.combineTipSignLayout;
      RelativeLayout combineTipSignLayout = ViewBindings.findChildViewById(rootView, id);
      if (combineTipSignLayout == null) {
        break missingId;
      }

      id = R.id.combineTipSignSwitch;
      SwitchCompat combineTipSignSwitch = ViewBindings.findChildViewById(rootView, id);
      if (combineTipSignSwitch == null) {
        break missingId;
      }

      id = R.id.defaultSaleOptions;
      TextView defaultSaleOptions = ViewBindings.findChildViewById(rootView, id);
      if (defaultSaleOptions == null) {
        break missingId;
      }

      id = R.id.enablePaperSignLayout;
      ConstraintLayout enablePaperSignLayout = ViewBindings.findChildViewById(rootView, id);
      if (enablePaperSignLayout == null) {
        break missingId;
      }

      id = R.id.enablePerTransSwitch;
      SwitchCompat enablePerTransSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enablePerTransSwitch == null) {
        break missingId;
      }

      id = R.id.enableTipsLayout;
      RelativeLayout enableTipsLayout = ViewBindings.findChildViewById(rootView, id);
      if (enableTipsLayout == null) {
        break missingId;
      }

      id = R.id.enableTipsSwitch;
      SwitchCompat enableTipsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enableTipsSwitch == null) {
        break missingId;
      }

      id = R.id.expressTaxSwitch;
      SwitchCompat expressTaxSwitch = ViewBindings.findChildViewById(rootView, id);
      if (expressTaxSwitch == null) {
        break missingId;
      }

      id = R.id.firmwareUpdate;
      TextView firmwareUpdate = ViewBindings.findChildViewById(rootView, id);
      if (firmwareUpdate == null) {
        break missingId;
      }

      id = R.id.focusView;
      LinearLayout focusView = ViewBindings.findChildViewById(rootView, id);
      if (focusView == null) {
        break missingId;
      }

      id = R.id.fundingSettings;
      TextView fundingSettings = ViewBindings.findChildViewById(rootView, id);
      if (fundingSettings == null) {
        break missingId;
      }

      id = R.id.ignoreAVSLayout;
      ConstraintLayout ignoreAVSLayout = ViewBindings.findChildViewById(rootView, id);
      if (ignoreAVSLayout == null) {
        break missingId;
      }

      id = R.id.ignoreAVSSwitch;
      SwitchCompat ignoreAVSSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ignoreAVSSwitch == null) {
        break missingId;
      }

      id = R.id.invoiceNumberTextView;
      TextView invoiceNumberTextView = ViewBindings.findChildViewById(rootView, id);
      if (invoiceNumberTextView == null) {
        break missingId;
      }

      id = R.id.kitchenDisplays;
      TextView kitchenDisplays = ViewBindings.findChildViewById(rootView, id);
      if (kitchenDisplays == null) {
        break missingId;
      }

      id = R.id.manualcapture;
      TextView manualcapture = ViewBindings.findChildViewById(rootView, id);
      if (manualcapture == null) {
        break missingId;
      }

      id = R.id.paperSignDescription;
      TextView paperSignDescription = ViewBindings.findChildViewById(rootView, id);
      if (paperSignDescription == null) {
        break missingId;
      }

      id = R.id.paperSignSwitch;
      SwitchCompat paperSignSwitch = ViewBindings.findChildViewById(rootView, id);
      if (paperSignSwitch == null) {
        break missingId;
      }

      id = R.id.paymentTypesRow;
      TextView paymentTypesRow = ViewBindings.findChildViewById(rootView, id);
      if (paymentTypesRow == null) {
        break missingId;
      }

      id = R.id.permissionsView;
      TextView permissionsView = ViewBindings.findChildViewById(rootView, id);
      if (permissionsView == null) {
        break missingId;
      }

      id = R.id.pinSettings;
      TextView pinSettings = ViewBindings.findChildViewById(rootView, id);
      if (pinSettings == null) {
        break missingId;
      }

      id = R.id.printerCashDrawers;
      TextView printerCashDrawers = ViewBindings.findChildViewById(rootView, id);
      if (printerCashDrawers == null) {
        break missingId;
      }

      id = R.id.receiptSettings;
      TextView receiptSettings = ViewBindings.findChildViewById(rootView, id);
      if (receiptSettings == null) {
        break missingId;
      }

      id = R.id.requireSignatureSwitch;
      SwitchCompat requireSignatureSwitch = ViewBindings.findChildViewById(rootView, id);
      if (requireSignatureSwitch == null) {
        break missingId;
      }

      id = R.id.secondScreen;
      TextView secondScreen = ViewBindings.findChildViewById(rootView, id);
      if (secondScreen == null) {
        break missingId;
      }

      id = R.id.security;
      TextView security = ViewBindings.findChildViewById(rootView, id);
      if (security == null) {
        break missingId;
      }

      id = R.id.setEnableTaxPerTrans;
      LinearLayout setEnableTaxPerTrans = ViewBindings.findChildViewById(rootView, id);
      if (setEnableTaxPerTrans == null) {
        break missingId;
      }

      id = R.id.setExpressItemTax;
      LinearLayout setExpressItemTax = ViewBindings.findChildViewById(rootView, id);
      if (setExpressItemTax == null) {
        break missingId;
      }

      id = R.id.setTax;
      LinearLayout setTax = ViewBindings.findChildViewById(rootView, id);
      if (setTax == null) {
        break missingId;
      }

      id = R.id.setTaxValue;
      CustomNumberEditText setTaxValue = ViewBindings.findChildViewById(rootView, id);
      if (setTaxValue == null) {
        break missingId;
      }

      id = R.id.signatureDescription;
      TextView signatureDescription = ViewBindings.findChildViewById(rootView, id);
      if (signatureDescription == null) {
        break missingId;
      }

      id = R.id.signatureLayout;
      ConstraintLayout signatureLayout = ViewBindings.findChildViewById(rootView, id);
      if (signatureLayout == null) {
        break missingId;
      }

      id = R.id.sync;
      LinearLayout sync = ViewBindings.findChildViewById(rootView, id);
      if (sync == null) {
        break missingId;
      }

      id = R.id.syncIcon;
      ImageView syncIcon = ViewBindings.findChildViewById(rootView, id);
      if (syncIcon == null) {
        break missingId;
      }

      id = R.id.ticketsRow;
      TextView ticketsRow = ViewBindings.findChildViewById(rootView, id);
      if (ticketsRow == null) {
        break missingId;
      }

      id = R.id.tip1Row;
      LinearLayout tip1Row = ViewBindings.findChildViewById(rootView, id);
      if (tip1Row == null) {
        break missingId;
      }

      // Looked up as a plain View because the found view is not stored directly; only the binding
      // made from it below is kept.
      id = R.id.tip1Toggle;
      View tip1Toggle = ViewBindings.findChildViewById(rootView, id);
      if (tip1Toggle == null) {
        break missingId;
      }
      // Runs as soon as the toggle view is found, before the remaining lookups. The resulting
      // AmountTypeToggleBinding is what the constructor receives for tip1Toggle.
      AmountTypeToggleBinding binding_tip1Toggle = AmountTypeToggleBinding.bind(tip1Toggle);

      id = R.id.tip1Value;
      CustomDiscountEditText tip1Value = ViewBindings.findChildViewById(rootView, id);
      if (tip1Value == null) {
        break missingId;
      }

      id = R.id.tip2Row;
      LinearLayout tip2Row = ViewBindings.findChildViewById(rootView, id);
      if (tip2Row == null) {
        break missingId;
      }

      // Same two-step pattern as tip1Toggle: find the view, then wrap it with
      // AmountTypeToggleBinding.bind.
      id = R.id.tip2Toggle;
      View tip2Toggle = ViewBindings.findChildViewById(rootView, id);
      if (tip2Toggle == null) {
        break missingId;
      }
      AmountTypeToggleBinding binding_tip2Toggle = AmountTypeToggleBinding.bind(tip2Toggle);

      id = R.id.tip2Value;
      CustomDiscountEditText tip2Value = ViewBindings.findChildViewById(rootView, id);
      if (tip2Value == null) {
        break missingId;
      }

      id = R.id.tip3Row;
      LinearLayout tip3Row = ViewBindings.findChildViewById(rootView, id);
      if (tip3Row == null) {
        break missingId;
      }

      // Third and last wrapped toggle; its binding goes to the tip3Toggle field.
      id = R.id.tip3Toggle;
      View tip3Toggle = ViewBindings.findChildViewById(rootView, id);
      if (tip3Toggle == null) {
        break missingId;
      }
      AmountTypeToggleBinding binding_tip3Toggle = AmountTypeToggleBinding.bind(tip3Toggle);

      id = R.id.tip3Value;
      CustomDiscountEditText tip3Value = ViewBindings.findChildViewById(rootView, id);
      if (tip3Value == null) {
        break missingId;
      }

      // Last lookup. Only after it succeeds has every local been checked, so the constructor call
      // below receives no null.
      id = R.id.tipBeforeTransaction;
      SwitchCompat tipBeforeTransaction = ViewBindings.findChildViewById(rootView, id);
      if (tipBeforeTransaction == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ScrollView; another root type throws
      // ClassCastException here, after all lookups have passed. Arguments follow the constructor's
      // parameter order one for one, with the three toggle bindings in place of their raw views.
      return new FragmentSettingsBinding((ScrollView) rootView, appBusinessTheme,
          appBusinessThemeLayout, appBusinessThemeSelected, autoTaxLayout, autoTaxSwitch,
          avsDescription, bluetoothBarcodeScanners, bluetoothCardReader, cashDiscountTV,
          combineTipSignLayout, combineTipSignSwitch, defaultSaleOptions, enablePaperSignLayout,
          enablePerTransSwitch, enableTipsLayout, enableTipsSwitch, expressTaxSwitch, firmwareUpdate,
          focusView, fundingSettings, ignoreAVSLayout, ignoreAVSSwitch, invoiceNumberTextView,
          kitchenDisplays, manualcapture, paperSignDescription, paperSignSwitch, paymentTypesRow,
          permissionsView, pinSettings, printerCashDrawers, receiptSettings, requireSignatureSwitch,
          secondScreen, security, setEnableTaxPerTrans, setExpressItemTax, setTax, setTaxValue,
          signatureDescription, signatureLayout, sync, syncIcon, ticketsRow, tip1Row,
          binding_tip1Toggle, tip1Value, tip2Row, binding_tip2Toggle, tip2Value, tip3Row,
          binding_tip3Toggle, tip3Value, tipBeforeTransaction);
    }
    // Reached only through a break, with id naming the failed lookup. getResourceName turns the
    // numeric id into a readable name of the form package:type/entry, so the message shows a name
    // ending in id/tipBeforeTransaction, for example, instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The resolved name is appended to a fixed prefix, so callers of inflate or bind see which
    // view the layout lacks. No instance is created in that case.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
