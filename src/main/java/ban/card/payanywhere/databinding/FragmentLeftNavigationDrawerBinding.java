/*
 * Gives typed, non-null references to the views of the left navigation drawer layout. A caller
 * either uses inflate, which builds R.layout.fragment_left_navigation_drawer, optionally attaches
 * it to a parent and hands the root to bind, or calls bind on a view already inflated from that
 * layout. bind looks up each child id in a fixed order and calls the private constructor only once
 * all of them are found, so an instance never holds a null view. If an id is absent it throws
 * NullPointerException naming the first missing resource. The root must also be a ConstraintLayout
 * for the final cast to succeed.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

/**
 * All references are final and set once by the constructor, so a binding stays tied to the one
 * view tree it was built from; another inflation needs its own bind call.
 */
public final class FragmentLeftNavigationDrawerBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it with its ConstraintLayout type
   * rather than the plain View that ViewBinding declares.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Looked up as a plain View, so bind checks no class for it and accepts any view that has this
   * id.
   */
  @NonNull
  public final View accountDivider;

  @NonNull
  public final TextView adjustTipsRow;

  @NonNull
  public final TextView barcodeScannerCount;

  @NonNull
  public final TextView cashDrawerConnectedCount;

  @NonNull
  public final TextView customerHelpRow;

  @NonNull
  public final TextView customersRow;

  /**
   * The one LinearLayout field; bind assigns the looked-up view to a LinearLayout variable, so a
   * view of another class with this id fails there with ClassCastException instead of the
   * missing-view error.
   */
  @NonNull
  public final LinearLayout deviceIndicatorSection;

  @NonNull
  public final TextView editInventoryRow;

  @NonNull
  public final TextView employeeInfoRow;

  @NonNull
  public final TextView employeeRoleTextView;

  @NonNull
  public final TextView logoutRow;

  @NonNull
  public final TextView manageAccountsRow;

  @NonNull
  public final View modeDivider;

  @NonNull
  public final TextView newSaleRow;

  @NonNull
  public final TextView offlineTransactionsCount;

  @NonNull
  public final TextView offlineTransactionsRow;

  @NonNull
  public final TextView openTipsCount;

  @NonNull
  public final TextView openTransactionsRow;

  @NonNull
  public final TextView openTxnsCount;

  @NonNull
  public final TextView preAuthTransactionRow;

  @NonNull
  public final TextView printClosingReportRow;

  @NonNull
  public final TextView printSummaryReportRow;

  @NonNull
  public final TextView printerConnectedCount;

  @NonNull
  public final TextView reportsRow;

  /**
   * Found by id among the root's descendants like the other fields; it is not the root, which is
   * the ConstraintLayout held in rootView.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final View settingsDivider;

  @NonNull
  public final TextView settingsRow;

  @NonNull
  public final TextView switchUserRow;

  @NonNull
  public final TextView timeClockRow;

  @NonNull
  public final TextView transactionsRow;

  @NonNull
  public final TextView versionTextView;

  /**
   * Private so that bind is the only way to create an instance, which is what keeps every field
   * non-null. Many parameters share the TextView type, so swapping two arguments here or in bind
   * still compiles but binds the wrong views; the order must match the call at the end of bind.
   */
  private FragmentLeftNavigationDrawerBinding(@NonNull ConstraintLayout rootView,
      @NonNull View accountDivider, @NonNull TextView adjustTipsRow,
      @NonNull TextView barcodeScannerCount, @NonNull TextView cashDrawerConnectedCount,
      @NonNull TextView customerHelpRow, @NonNull TextView customersRow,
      @NonNull LinearLayout deviceIndicatorSection, @NonNull TextView editInventoryRow,
      @NonNull TextView employeeInfoRow, @NonNull TextView employeeRoleTextView,
      @NonNull TextView logoutRow, @NonNull TextView manageAccountsRow, @NonNull View modeDivider,
      @NonNull TextView newSaleRow, @NonNull TextView offlineTransactionsCount,
      @NonNull TextView offlineTransactionsRow, @NonNull TextView openTipsCount,
      @NonNull TextView openTransactionsRow, @NonNull TextView openTxnsCount,
      @NonNull TextView preAuthTransactionRow, @NonNull TextView printClosingReportRow,
      @NonNull TextView printSummaryReportRow, @NonNull TextView printerConnectedCount,
      @NonNull TextView reportsRow, @NonNull ScrollView scrollView, @NonNull View settingsDivider,
      @NonNull TextView settingsRow, @NonNull TextView switchUserRow, @NonNull TextView timeClockRow,
      @NonNull TextView transactionsRow, @NonNull TextView versionTextView) {
    this.rootView = rootView;
    this.accountDivider = accountDivider;
    this.adjustTipsRow = adjustTipsRow;
    this.barcodeScannerCount = barcodeScannerCount;
    this.cashDrawerConnectedCount = cashDrawerConnectedCount;
    this.customerHelpRow = customerHelpRow;
    this.customersRow = customersRow;
    this.deviceIndicatorSection = deviceIndicatorSection;
    this.editInventoryRow = editInventoryRow;
    this.employeeInfoRow = employeeInfoRow;
    this.employeeRoleTextView = employeeRoleTextView;
    this.logoutRow = logoutRow;
    this.manageAccountsRow = manageAccountsRow;
    this.modeDivider = modeDivider;
    this.newSaleRow = newSaleRow;
    this.offlineTransactionsCount = offlineTransactionsCount;
    this.offlineTransactionsRow = offlineTransactionsRow;
    this.openTipsCount = openTipsCount;
    this.openTransactionsRow = openTransactionsRow;
    this.openTxnsCount = openTxnsCount;
    this.preAuthTransactionRow = preAuthTransactionRow;
    this.printClosingReportRow = printClosingReportRow;
    this.printSummaryReportRow = printSummaryReportRow;
    this.printerConnectedCount = printerConnectedCount;
    this.reportsRow = reportsRow;
    this.scrollView = scrollView;
    this.settingsDivider = settingsDivider;
    this.settingsRow = settingsRow;
    this.switchUserRow = switchUserRow;
    this.timeClockRow = timeClockRow;
    this.transactionsRow = transactionsRow;
    this.versionTextView = versionTextView;
  }

  /**
   * Returns the same root view that was passed to bind or produced by inflate, narrowing the View
   * return type of ViewBinding to ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so layout parameters declared on the layout's root are not resolved
   * against any container and the view is left detached.
   */
  @NonNull
  public static FragmentLeftNavigationDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLeftNavigationDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when the caller asks to attach: with true,
    // LayoutInflater would return the parent instead of the inflated root, and bind needs the
    // root. The parent is still passed so the root's layout parameters are generated for it.
    View root = inflater.inflate(R.layout.fragment_left_navigation_drawer, parent, false);
    // Attaching is done by hand after inflation; a true flag with a null parent reaches
    // parent.addView and throws NullPointerException, so attachToParent requires a non-null
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose descendants carry these ids. ViewBindings.findChildViewById searches
   * the children of rootView and their descendants, not rootView itself; the cast of rootView to
   * ConstraintLayout happens only after every lookup succeeds, so a missing id is reported before
   * a wrong root type.
   */
  @NonNull
  public static FragmentLeftNavigationDrawerBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // with its id, which is reported below.
    int id;
    // Example: if accountDivider and adjustTipsRow are present but barcodeScannerCount is not, the
    // third check breaks out with id equal to R.id.barcodeScannerCount, none of the later ids are
    // looked up, and that id is the one named in the exception.
    missingId: {
      id = R.id.accountDivider;
      View accountDivider = ViewBindings.findChildViewById(rootView, id);
      if (accountDivider == null) {
        break missingId;
      }

      id = R.id.adjustTipsRow;
      // Assigning the generic lookup result to a TextView adds a runtime cast, so a view with this
      // id but of another class throws ClassCastException here rather than the missing-view
      // exception; the same holds for every typed lookup below.
      TextView adjustTipsRow = ViewBindings.findChildViewById(rootView, id);
      if (adjustTipsRow == null) {
        break missingId;
      }

      id = R.id.barcodeScannerCount;
      TextView barcodeScannerCount = ViewBindings.findChildViewById(rootView, id);
      if (barcodeScannerCount == null) {
        break missingId;
      }

      id = R.id.cashDrawerConnectedCount;
      TextView cashDrawerConnectedCount = ViewBindings.findChildViewById(rootView, id);
      if (cashDrawerConnectedCount == null) {
        break missingId;
      }

      id = R.id.customerHelpRow;
      TextView customerHelpRow = ViewBindings.findChildViewById(rootView, id);
      if (customerHelpRow == null) {
        break missingId;
      }

      id = R.id.customersRow;
      TextView customersRow = ViewBindings.findChildViewById(rootView, id);
      if (customersRow == null) {
        break missingId;
      }

      id = R.id.deviceIndicatorSection;
      LinearLayout deviceIndicatorSection = ViewBindings.findChildViewById(rootView, id);
      if (deviceIndicatorSection == null) {
        break missingId;
      }

      id = R.id.editInventoryRow;
      TextView editInventoryRow = ViewBindings.findChildViewById(rootView, id);
      if (editInventoryRow == null) {
        break missingId;
      }

      id = R.id.employeeInfoRow;
      TextView employeeInfoRow = ViewBindings.findChildViewById(rootView, id);
      if (employeeInfoRow == null) {
        break missingId;
      }

      id = R.id.employeeRoleTextView;
      TextView employeeRoleTextView = ViewBindings.findChildViewById(rootView, id);
      if (employeeRoleTextView == null) {
        break missingId;
      }

      id = R.id.logoutRow;
      TextView logoutRow = ViewBindings.findChildViewById(rootView, id);
      if (logoutRow == null) {
        break missingId;
      }

      id = R.id.manageAccountsRow;
      TextView manageAccountsRow = ViewBindings.findChildViewById(rootView, id);
      if (manageAccountsRow == null) {
        break missingId;
      }

      id = R.id.modeDivider;
      View modeDivider = ViewBindings.findChildViewById(rootView, id);
      if (modeDivider == null) {
        break missingId;
      }

      id = R.id.newSaleRow;
      TextView newSaleRow = ViewBindings.findChildViewById(rootView, id);
      if (newSaleRow == null) {
        break missingId;
      }

      id = R.id.offlineTransactionsCount;
      TextView offlineTransactionsCount = ViewBindings.findChildViewById(rootView, id);
      if (offlineTransactionsCount == null) {
        break missingId;
      }

      id = R.id.offlineTransactionsRow;
      TextView offlineTransactionsRow = ViewBindings.findChildViewById(rootView, id);
      if (offlineTransactionsRow == null) {
        break missingId;
      }

      id = R.id.openTipsCount;
      TextView openTipsCount = ViewBindings.findChildViewById(rootView, id);
      if (openTipsCount == null) {
        break missingId;
      }

      id = R.id.openTransactionsRow;
      TextView openTransactionsRow = ViewBindings.findChildViewById(rootView, id);
      if (openTransactionsRow == null) {
        break missingId;
      }

      id = R.id.openTxnsCount;
      TextView openTxnsCount = ViewBindings.findChildViewById(rootView, id);
      if (openTxnsCount == null) {
        break missingId;
      }

      id = R.id.preAuthTransactionRow;
      TextView preAuthTransactionRow = ViewBindings.findChildViewById(rootView, id);
      if (preAuthTransactionRow == null) {
        break missingId;
      }

      id = R.id.printClosingReportRow;
      TextView printClosingReportRow = ViewBindings.findChildViewById(rootView, id);
      if (printClosingReportRow == null) {
        break missingId;
      }

      id = R.id.printSummaryReportRow;
      TextView printSummaryReportRow = ViewBindings.findChildViewById(rootView, id);
      if (printSummaryReportRow == null) {
        break missingId;
      }

      id = R.id.printerConnectedCount;
      TextView printerConnectedCount = ViewBindings.findChildViewById(rootView, id);
      if (printerConnectedCount == null) {
        break missingId;
      }

      id = R.id.reportsRow;
      TextView reportsRow = ViewBindings.findChildViewById(rootView, id);
      if (reportsRow == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.settingsDivider;
      View settingsDivider = ViewBindings.findChildViewById(rootView, id);
      if (settingsDivider == null) {
        break missingId;
      }

      id = R.id.settingsRow;
      TextView settingsRow = ViewBindings.findChildViewById(rootView, id);
      if (settingsRow == null) {
        break missingId;
      }

      id = R.id.switchUserRow;
      TextView switchUserRow = ViewBindings.findChildViewById(rootView, id);
      if (switchUserRow == null) {
        break missingId;
      }

      id = R.id.timeClockRow;
      TextView timeClockRow = ViewBindings.findChildViewById(rootView, id);
      if (timeClockRow == null) {
        break missingId;
      }

      id = R.id.transactionsRow;
      TextView transactionsRow = ViewBindings.findChildViewById(rootView, id);
      if (transactionsRow == null) {
        break missingId;
      }

      id = R.id.versionTextView;
      TextView versionTextView = ViewBindings.findChildViewById(rootView, id);
      if (versionTextView == null) {
        break missingId;
      }

      // Reached only when every lookup above found its view. The cast of rootView throws
      // ClassCastException if bind was handed a root of another class, and the arguments must stay
      // in the constructor's parameter order.
      return new FragmentLeftNavigationDrawerBinding((ConstraintLayout) rootView, accountDivider,
          adjustTipsRow, barcodeScannerCount, cashDrawerConnectedCount, customerHelpRow,
          customersRow, deviceIndicatorSection, editInventoryRow, employeeInfoRow,
          employeeRoleTextView, logoutRow, manageAccountsRow, modeDivider, newSaleRow,
          offlineTransactionsCount, offlineTransactionsRow, openTipsCount, openTransactionsRow,
          openTxnsCount, preAuthTransactionRow, printClosingReportRow, printSummaryReportRow,
          printerConnectedCount, reportsRow, scrollView, settingsDivider, settingsRow,
          switchUserRow, timeClockRow, transactionsRow, versionTextView);
    }
    // Reached only through a break, so id holds the one lookup that failed; getResourceName turns
    // it into the full package:type/entry name, which points at the layout entry that is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException here means a required view is absent from the inflated layout, not
    // that a null argument was passed.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
